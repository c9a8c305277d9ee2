package com.lanvebex.restWebServicesBase.auth.oba;

import com.lanvebex.restWebServicesBase.IJsonbService;
import com.lanvebex.restWebServicesBase.IRestfulClientService;
import com.lanvebex.restWebServicesBase.helpers.JavaUtils;
import com.lanvebex.restWebServicesBase.serviceDiscovery.Service;
import com.lanvebex.restWebServicesBase.serviceDiscovery.ServiceURLRegistry;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.core.HttpHeaders;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.UriBuilder;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;

/**
 * {@link OBAAuthenticator} helps with getting "Transient Tokens" from the Passport service, which can be used to authorize OBA based REST calls.
 */
public class OBAAuthenticator {
    private static final String DS_SERVICE_SECRET = "DS-Service-Secret";
    private static final String DS_SERVICE_NAME = "DS-Service-Name";

    private final ExecutorService managedExecService, defaultExecService;
    private final IRestfulClientService restfulClientService;
    private final IJsonbService jsonbService;
    private final ServiceURLRegistry serviceURLRegistry;

    public OBAAuthenticator(final ExecutorService managedExecService, final ExecutorService defaultExecService, final IRestfulClientService restfulClientService, final IJsonbService jsonbService, final ServiceURLRegistry serviceURLRegistry) {
        this.managedExecService = managedExecService;
        this.defaultExecService = defaultExecService;
        this.restfulClientService = restfulClientService;
        this.jsonbService = jsonbService;
        this.serviceURLRegistry = serviceURLRegistry;
    }

    private Client getClient () {
        return this.restfulClientService.getClient();
    }

    /**
     * Creates a transient token by requesting a batch ticket from the Passport service and then calling the returned re-authentication URL.
     *
     * @param identifier        a unique identifier representing the concerned user for which the transient token is to be generated.
     * @param onBehalfCreds     Used with 'DS-Service-Name' and 'DS-Service-Secret' headers for accessing the passport microservice
     * @param onPremiseEndpoint The endpoint pointing to on-premise environment
     * @return The transient token that is needed to access the {@code onPremiseEndpoint} on <code>identifier</code> user's behalf, or empty on failure
     */
    public CompletableFuture<Optional<String>> getTransientToken(final String identifier, final OnBehalfCreds onBehalfCreds, final URI onPremiseEndpoint) {
        // Null credentials or identifier throw here, before any future exists, so these errors are
        // not turned into an empty result.
        var creds = Objects.requireNonNull(onBehalfCreds);
        var encodedID = URLEncoder.encode(Objects.requireNonNull(identifier), StandardCharsets.UTF_8);
        // Throws NoSuchElementException right away when no Passport base URL is registered.
        final var batchTicketURI = UriBuilder.fromUri(this.serviceURLRegistry.getBaseURL(Service.PASSPORT).map(URI::create).orElseThrow())
                .path("/api/v2/batch/ticket")
                .queryParam("identifier", encodedID)
                .queryParam("service", URLEncoder.encode(onPremiseEndpoint.toString(), StandardCharsets.UTF_8)).build();

        // The ticket request goes out now; only the response handling is deferred to the executor
        // stages below.
        final var batchTicketRespFut = this.getClient().target(batchTicketURI).request(MediaType.APPLICATION_JSON).header(DS_SERVICE_NAME, creds.serviceName())
                .header(DS_SERVICE_SECRET, creds.serviceSecret()).rx().get().toCompletableFuture();
        final var jsonb = this.jsonbService.getJsonb();
        // A non-200 status throws, which skips the later stages and ends in handle returning
        // empty. A missing or non-string x3ds_reauth_url yields null, which the next stage turns
        // into a failure.
        return batchTicketRespFut.thenApplyAsync(batchTicketResponse -> {
            var respStatus = batchTicketResponse.getStatus();
            if (respStatus == HttpURLConnection.HTTP_OK) {
                Map<String, Object> ticketPayload = jsonb.fromJson(batchTicketResponse.readEntity(String.class), Map.class);
                var autoLoginURL = JavaUtils.getFromMap("x3ds_reauth_url", ticketPayload).filter(x -> x instanceof String).map(String.class::cast).orElse(null);
                return autoLoginURL;
            } else {
                batchTicketResponse.close();
                throw new RuntimeException("batchTicketResponse status(%d) is not successful.".formatted(respStatus));
            }
        }, defaultExecService).thenCompose(autoLoginURL -> {
            if (autoLoginURL != null) {
                // This call to the re-authentication URL sends no service headers, only an Accept
                // header.
                return this.getClient().target(autoLoginURL).request(MediaType.APPLICATION_JSON).header(HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON).rx().get().toCompletableFuture();
            } else {
                return CompletableFuture.failedFuture(new RuntimeException("autoLoginURL is null"));
            }
        }).thenApplyAsync(resp -> { try (resp) { return resp.getStatus() == HttpURLConnection.HTTP_OK
                ? JavaUtils.getFromMap("access_token", (Map<String, Object>) jsonb.fromJson(resp.readEntity(String.class), Map.class)).filter(x -> x instanceof String).map(String.class::cast)
                : Optional.<String>empty(); } }, defaultExecService).handle((result, ex) -> {
            // Every failure from the earlier stages ends here, so the returned future completes
            // with empty rather than exceptionally.
            if (ex == null) {
                return result;
            }
            ex.printStackTrace();
            return Optional.<String>empty();
        });
    }
}
