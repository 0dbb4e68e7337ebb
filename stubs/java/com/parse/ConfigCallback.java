// Stand-in for the Parse SDK (ConfigCallback): told when a config fetch finishes.
package com.parse;

public interface ConfigCallback {
    void done(ParseConfig config, ParseException e);
}
