/*
 * Collects log entries as JSON objects and, on toString, renders them as one JSON document.
 * addMessage appends an entry holding a raw nanoTime, a formatted date, the time since the
 * previous action in raw and readable form, a level name and the text. toString wraps the buffered
 * entries in the context header fields kept by the parent class and returns null when nothing is
 * buffered. Afterwards it clears the buffer unless deferred writing is on.
 */
package com.lanvebex.restWebServicesBase;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.ext.XLogger;

public class JSONLoggerWriter extends LoggerAdapter implements LoggerInterface{    
        
    /**
     * Chooses between the pretty-printed text from JsonUtil.prettyString and the compact toString
     * form of the assembled object.
     */
    final private boolean _isPrettyString;
    
    /**
     * the list the messages composed of   {  timestamp, hr_timestamp, duration, hr_duration, level, message  }
     */
    private List<JsonValue> _messageList ;

    public JSONLoggerWriter(String  aContextName
                     , long aContextNumber
                     , String anEltId
                     , long   aThreadId
                     , boolean aDeferredWriting
                     , boolean aPrettyString
                     ){
        
        // The parent takes the context number before the name, the reverse of this constructor's
        // parameter order.
        super( aContextNumber, aContextName , anEltId, aThreadId, aDeferredWriting);
        
        this._isPrettyString = aPrettyString;
        
        this._messageList = new ArrayList<>();
    }

    
    @Override
    public void addMessage( XLogger.Level aLevel, String aMessage ) {
                
        final long duration = getActionDuration();
                    
                    
        // A null or unlisted level leaves contextLevel null, which is written below as a JSON null
        // level rather than leaving the key out.
        String contextLevel = null ;
        if (null != aLevel) {
            switch (aLevel) {
            case DEBUG:	contextLevel = "debug"; break;                       
            case ERROR:	contextLevel = "error"; break;
            case INFO:	contextLevel = "info" ; break;
            case TRACE:	contextLevel = "trace"; break;
            case WARN:	contextLevel = "warn" ; break;
            default:    contextLevel = null ; break;
            }
        }
    

        // timestamp is a raw nanoTime value, meaningful only relative to other nanoTime readings;
        // hr_duration is trimmed of surrounding blanks.
        JsonObjectBuilder  builder = Json.createObjectBuilder()
                            .add("timestamp", System.nanoTime() )
                            .add("hr_timestamp", getDate())
                            .add("duration", duration )
                            .add("hr_duration", getHrDuration(duration).trim());
        if (null != contextLevel) {
            builder.add("level", contextLevel );
        }else {
            builder.add("level", JsonValue.NULL );
        }
        
        // aMessage must not be null: the JSON-P builder rejects a null String value with
        // NullPointerException.
        builder.add("message", aMessage );
            
        this._messageList.add(builder.build());          
        
    }

    @Override
    public String toString() {

        String messageJSONString = null;
        
        int messageCount =  this._messageList.size();
        // With no buffered entries the method returns null, not an empty document.
        if ( messageCount > 0 ) {
            
            final long totalDurationInNanos = getTotalDuration();
            
            JsonObjectBuilder  message = Json.createObjectBuilder()
                    .add("id",this._contextNumber)
                    .add("event",this._event) 
                    .add("timestamp",Long.parseLong(this._timestamp))
                    .add("hr_timestamp",this._hr_timestamp)
                    .add("duration",totalDurationInNanos) 
                    .add("hr_duration", getHrDuration(totalDurationInNanos).trim());
                    
            if( null != this._tenantId && !this._tenantId.isEmpty() ) {
                message.add("tenant-id", this._tenantId );
            }
             
            if( null != this._eltId ) {
                 message.add("eltId", this._eltId );
            }
             
            // -1 marks an unknown thread, and in that case the threadId key is left out.
            if( -1 != this._threadId ) {
                 message.add("threadId", this._threadId );
            }
             
            JsonArrayBuilder array = Json.createArrayBuilder();
            
            for (JsonValue jsonObject : this._messageList ) {
                array.add(jsonObject);         
            }                 
            message.add("messages", array.build());

          

                     
            JsonObject messageJSONObject = message.build();       
         

            if (_isPrettyString) {
                messageJSONString=JsonUtil.prettyString(messageJSONObject);                  
            } else {
                messageJSONString= messageJSONObject.toString();                  
            }
            // In deferred mode entries stay buffered, so each later toString repeats every earlier
            // message. Otherwise, a second call with nothing new added returns null.
            if ( !this._isDeferredWriting ) {
                // clean up log 
                this._messageList.clear();	
            }
        }
       
        return messageJSONString;
    }

}
