/*
 * Lists the two HTTP methods the service can perform.
 */
package by.teltavik.gandlyarok.net.api.rest;

public enum RequestType {
    GET,
    POST,;
}
