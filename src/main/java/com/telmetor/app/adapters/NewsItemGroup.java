package com.telmetor.app.adapters;

/**
 * A row of the group tab: the same fields as a chat tab row.
 */
public class NewsItemGroup extends NewsItemChat {
}
