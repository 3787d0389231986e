/*
 * Exposes one HTTP POST endpoint under /v1/functions that accepts an octet-stream body and hands
 * the raw bytes to the injected router. Spring sends the response when the returned future
 * completes.
 */
package com.evvelio.flink.statefun.api;

import com.evvelio.flink.statefun.FunctionRouter;

import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/v1/functions")
public class FunctionRouteController {

    private static final Logger log = LoggerFactory.getLogger(FunctionRouteController.class);

    private final FunctionRouter router;

    @PostMapping(consumes = MediaType.APPLICATION_OCTET_STREAM_VALUE)
    public CompletableFuture<byte[]> onRequest(@RequestBody(required = true) byte[] request) {
        return router.route(request);
    }

    public FunctionRouteController(FunctionRouter router) {
        this.router = router;
    }
}
