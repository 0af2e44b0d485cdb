/*
 * Generic wrapper for a reply that carries a code string, a message and a data payload of type T.
 * Only data has a setter.
 */
package com.mivenix.farosh.services.apiresponses;

public class ResponseEnvelope<T> {
    private String code;
    private T data;
    private String message;

    public void setData(T data) {
        this.data = data;
    }

    public String code(){
        return this.code;
    }

    public T data(){
        return this.data;
    }

    public String message(){
        return this.message;
    }
}
