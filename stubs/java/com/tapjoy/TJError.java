package com.tapjoy;

/** Stand-in for Tapjoy's request error, handed to a placement's listener. */
public class TJError {
}
