package com.tapjoy;

/** Stand-in for Tapjoy's action request, handed to a placement's listener. */
public interface TJActionRequest {
}
