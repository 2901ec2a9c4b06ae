/*
 * Carries a success flag and a body string through plain getters and setters; until set, the flag
 * is false and the body null.
 */
package com.pelronor;

class HttpResult { private boolean success;
    private String body;

    // Getters and Setters
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
