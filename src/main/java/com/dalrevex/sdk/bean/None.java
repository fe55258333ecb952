package com.dalrevex.sdk.bean;

/** An empty answer: the result of calls that carry no data. */
public class None {
}
