package com.lanvebex.restWebServicesBase;

import jakarta.ws.rs.client.Client;

import java.util.concurrent.ExecutorService;

public interface IRestfulClientService {
    
    /*
     * get a Client see jakarta.ws.rs.client.Client
     * @return not NULL client.
     */
    
    
    Client getClient();
    
    /**
     * Like getClient, but takes the executor service the returned client is to use.
     */
    Client getClientWithExecutorService(ExecutorService anExecutorService);

}
