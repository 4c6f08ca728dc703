/*
 * Callbacks for interstitial ad events; MainActivity starts the game on failed or closed.
 */
package com.lanrira.popthecondom;

public interface IIntersitialPG {
    void loaded();
    void failed();
    void opened();
    void closed();
    void left();
}
