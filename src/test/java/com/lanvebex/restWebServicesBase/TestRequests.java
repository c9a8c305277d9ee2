/*
 * Builds Mockito doubles of HttpServletRequest whose servlet context, reached from the request
 * directly or through its session, answers getRealPath with a given function. withWebRoot maps
 * every path into a folder on disk.
 */
package com.lanvebex.restWebServicesBase;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.nio.file.Path;
import java.util.function.Function;

/**
 * Servlet request doubles: a request whose session's servlet context maps real paths.
 */
public final class TestRequests {

    /** The web root shipped with the main code. */
    public static final Path MAIN_WEB_ROOT = Path.of("src/main/webapp").toAbsolutePath();

    private TestRequests() {
    }

    public static HttpServletRequest withWebRoot(Path webRoot) {
        // A leading slash is dropped so the path resolves under the web root: /WEB-INF/x becomes
        // webRoot/WEB-INF/x rather than the absolute path /WEB-INF/x.
        return withRealPaths(path -> webRoot.resolve(path.startsWith("/") ? path.substring(1) : path).toString());
    }

    public static HttpServletRequest withRealPaths(Function<String, String> realPaths) {
        var request = mock(HttpServletRequest.class);
        var session = mock(HttpSession.class);
        var servletContext = mock(ServletContext.class);
        when(request.getSession()).thenReturn(session);
        when(request.getServletContext()).thenReturn(servletContext);
        // Both routes return the same context double, so code that reaches it either way sees the
        // same paths.
        when(session.getServletContext()).thenReturn(servletContext);
        // anyString does not match null, so getRealPath(null) gets Mockito's default null.
        when(servletContext.getRealPath(anyString()))
                .thenAnswer(call -> realPaths.apply(call.getArgument(0)));
        return request;
    }
}
