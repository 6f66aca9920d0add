package com.telmetor.app.adapters;

/**
 * A row of the speak tab: the same fields as a chat tab row.
 */
public class NewsItemSpeak extends NewsItemChat {
}
