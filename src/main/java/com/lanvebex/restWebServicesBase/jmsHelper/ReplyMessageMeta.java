/*
 * Bundles the request and correlation ids of a web-service request with a ReplyTo destination, and
 * reads them back through accessors that delegate to those two objects. JMSReplyPublisher uses
 * replyTo() as the queue name and replyToVMId() for the targetVMId property.
 */
package com.lanvebex.restWebServicesBase.jmsHelper;

import com.lanvebex.restWebServicesBase.helpers.ReplyTo;
import com.lanvebex.restWebServicesBase.helpers.WebServiceRequestIds;

public class ReplyMessageMeta<T extends ReplyTo> {

    private final WebServiceRequestIds webServiceRequestIds;
    private final T replyTo;

    public ReplyMessageMeta(String requestId, String correlationId, T replyTo) {
        // The ids go to WebServiceRequestIds as correlationId then requestId, the reverse of this
        // constructor's parameter order.
        this.webServiceRequestIds = new WebServiceRequestIds(correlationId, requestId);
        this.replyTo = replyTo;
    }

    public ReplyMessageMeta(WebServiceRequestIds webServiceRequestIds, T replyTo) {
        this.webServiceRequestIds = webServiceRequestIds;
        this.replyTo = replyTo;
    }

    public String correlationId() {
        return webServiceRequestIds.correlationId();
    }

    public String requestId() {
        return webServiceRequestIds.requestId();
    }

    public WebServiceRequestIds webServiceRequestIds() {
        return webServiceRequestIds;
    }

    public String replyTo() {
        return replyTo.get();
    }

    public String replyToVMId() {
        return replyTo.getVMId();
    }

    public boolean isReplyToURL() {
        return replyTo.isURL();
    }

    public boolean isReplyToQueue() {
        return replyTo.isQueue();
    }
}
