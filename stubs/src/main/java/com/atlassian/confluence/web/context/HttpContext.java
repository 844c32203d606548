// Stand-in for the Confluence host: the HTTP request that this thread serves.
package com.atlassian.confluence.web.context;

import javax.servlet.http.HttpServletRequest;

public class HttpContext {
    private final ThreadLocal<HttpServletRequest> request = new ThreadLocal<>();

    public HttpServletRequest getRequest() {
        return request.get();
    }

    public void setRequest(HttpServletRequest request) {
        this.request.set(request);
    }
}
