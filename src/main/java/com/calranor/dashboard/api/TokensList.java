/*
 * Wraps a list of tokens and returns the same list instance passed to the constructor.
 */
package com.calranor.dashboard.api;

import java.util.List;

public class TokensList {

    private final List<Token> tokens;

    public TokensList(List<Token> tokens) {
        this.tokens = tokens;
    }

    public List<Token> getTokens() {
        return tokens;
    }
}
