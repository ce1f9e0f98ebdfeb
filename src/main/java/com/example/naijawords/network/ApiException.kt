package com.example.naijawords.network

/** A non-2xx reply: the HTTP status and the server's error text. */
class ApiException(val code: Int, message: String) : Exception(message)
