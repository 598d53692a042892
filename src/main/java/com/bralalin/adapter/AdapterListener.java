/*
 * A single query hook: an action name and payload go in, and an answer comes out.
 */
package com.bralalin.adapter;

public interface AdapterListener {
    Object ask(String action, Object info);
}
