/*
 * Carries per-request state for a web service call: the servlet request, its log context, a
 * free-form custom data map and a propagated key/value context. withCtxPropagation and
 * withCtxPropagationAsync install a context built from a map for the length of a task, and
 * ctxGetOrThrow or ctxGetSafe read from it while it is installed. The context is a single volatile
 * field per instance, so every thread using the same instance sees the same installed context, and
 * only one can be installed at a time.
 */
package com.lanvebex.restWebServicesBase;

import com.lanvebex.restWebServicesBase.helpers.VoidTask;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class WebServiceContextBase {

    protected HttpServletRequest _req = null;
    protected LogContext _logContext = null;
    /**
     * A plain HashMap with no synchronization; null keys and values are accepted.
     */
    protected Map<String, Object> _myCustomData = null; // custom data attached to this context

    public WebServiceContextBase(HttpServletRequest req, LogContext logContext) {
        this._req = req;
        this._logContext = logContext;
        _myCustomData = new HashMap<String, Object>();
    }

    public LogContext getLogContext() {
        return this._logContext;
    }

    public HttpServletRequest getHttpRequest() {
        return this._req;
    }

    public void setCustomData(String str, Object obj) {
        _myCustomData.put(str, obj);
    }

    /**
     * Returns null both for an absent key and for a key stored with a null value;
     * customDataContainsKey tells them apart.
     */
    public Object getCustomData(String str) {
        return _myCustomData.getOrDefault(str, null);
    }

    public Optional<Object> getCustomDataOptional(String str) {
        return Optional.ofNullable(_myCustomData.getOrDefault(str, null));
    }

    public void clearCustomData() {
        if (_myCustomData != null) {
            _myCustomData.clear();
        }
    }

    public boolean customDataContainsKey(String str) {
        boolean contains = false;
        if (_myCustomData != null) {
            contains = _myCustomData.containsKey(str);
        }
        return contains;
    }

    /**
     * Throws unless a subclass overrides it.
     */
    public String getCorrelationId() {
        throw new UnsupportedOperationException("Please override this method in the subclass");

    }

    // Context based data propagation - Start

    private volatile IDELPPWContext ctx = IDELPPWContext.emptyContext();

    protected void initializeDELPPWContext() {
        // Replaces the context only when one is installed; an empty context is left as it is.
        if (!ctx.isEmptyContext()) {
            ctx = IDELPPWContext.emptyContext();
        }
    }

    /**
     * Installing a non-empty context here makes later withCtxPropagation calls throw until it is
     * reset.
     */
    protected void copyDELPPWContext(IDELPPWContext ctx) {
        this.ctx = ctx;
    }

    protected IDELPPWContext getDELPPWContext() {
        return ctx;
    }

    public void withCtxPropagation(Map<String, Object> map, VoidTask task) throws Throwable {
        if (!ctx.isEmptyContext()) {
            throw new UnsupportedOperationException("Sorry, currently nesting of contexts is not supported");
        }
        // The finally block restores the empty context even when the task throws, so a failure
        // does not block the next call.
        this.ctx = IDELPPWContext.fromMap(map);
        try {
            task.exec();
        } finally {
            this.ctx = IDELPPWContext.emptyContext();
        }

    }

    public <T> CompletableFuture<T> withCtxPropagationAsync(Map<String,Object> map,Supplier<CompletableFuture<T>> action) {
        if (!ctx.isEmptyContext()) {
            throw new UnsupportedOperationException("Sorry, currently nesting of contexts is not supported");
        }
        this.ctx = IDELPPWContext.fromMap(map);
        CompletableFuture<T> p;
        try {
            p = action.get();
        } catch (Throwable t) {
            this.ctx = IDELPPWContext.emptyContext();
            throw t;
        }
        // Restore the empty context once the action completes; the returned future completes
        // only after that, so stages chained on it run with the context reset
        return p.whenComplete((t,u) -> {
            this.ctx = IDELPPWContext.emptyContext();
        });
    }

    /**
     * Throws IllegalStateException when nothing is installed and NoSuchElementException when the
     * name maps to null; because of the unchecked cast, a wrong T surfaces as a ClassCastException
     * where the caller uses the value.
     */
    public <T> T ctxGetOrThrow(String name) {
        if (ctx.isEmptyContext()) {
            throw new IllegalStateException("Context is empty");
        }
        T res = (T) ctx.get(name);
        if (null == res) {
            throw new NoSuchElementException();
        }
        return res;
    }

    /**
     * Yields empty both when no context is installed and when the name is absent.
     */
    public <T> Optional<T> ctxGetSafe(String name) {
        T res = null;
        if (!ctx.isEmptyContext()) {
            res = (T) ctx.get(name);
        }
        return Optional.ofNullable(res);
    }

    // Context based data propagation - End

}
