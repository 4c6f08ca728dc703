/*
 * Callback set that an implementer receives for the stages of a reward flow.
 */
package com.lanrira.popthecondom;

public interface IRewardPG {
    void reward();
    void close();
    void left();
    void fail();
    void start();
}
