/*
 * Token stream contract; checkToken takes varargs, so a caller can test several Token IDs in one
 * call.
 */
package com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.scanner;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.implementation.snakeyaml.lib.tokens.Token;

public interface Scanner {
   boolean checkToken(Token.ID... choices);

   Token peekToken();

   Token getToken();
}
