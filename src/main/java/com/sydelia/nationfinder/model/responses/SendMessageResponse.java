/*
 * Declares an empty response type with no fields or methods.
 */
package com.sydelia.nationfinder.model.responses;

public class SendMessageResponse {
}
