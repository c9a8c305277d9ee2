package com.lanvebex.restWebServicesBase;

import com.fasterxml.jackson.databind.ObjectMapper;

/*
 * interface that enables access to the jackson Serialization and deserialization
 * <br/> you may provide any implementation
 */
public interface IJacksonService {


    /*
     * get an ObjectMapper.
     * <br/> you have to implement the method
     * @return not NULL jackson object mapper.
     */

    ObjectMapper getJacksonObjectMapper();

}
