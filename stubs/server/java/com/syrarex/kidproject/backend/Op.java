package com.syrarex.kidproject.backend;

/**
 * Stand-in for the app's cloud back end (not rebuilt): the handler of one (kind, op) pair of
 * signed calls. It reads the call and sets its reply.
 */
public interface Op {
    void run(Call call) throws Exception;
}
