/*
 * HTTP request methods, each holding its verb string in name.
 */
package com.pf.common.network;

public enum RequestMethod {
    POST("POST"),
    GET("GET");
    final String name;

    RequestMethod(String name) {
        this.name = name;
    }
}
