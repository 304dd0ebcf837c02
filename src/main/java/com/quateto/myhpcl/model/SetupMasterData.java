/*
 * Groups three setup lists for the offline UI: display setups, transaction-type setups and master
 * setups. Each list is stored and returned as the same ArrayList reference, so changes made
 * through a getter show up in this object, and each list stays null until set.
 */
package com.quateto.myhpcl.model;

import java.util.ArrayList;

public class SetupMasterData {

    private ArrayList<OfflineAppUiDisplaySetup> displaySetUp;

    private ArrayList<OfflineAppUiTxnTypeSetup> txnTypeSetUp;

    private ArrayList<OfflineAppUiMasterSetup> masterSetUp;

    public ArrayList<OfflineAppUiDisplaySetup> getDisplaySetUp() {
        return displaySetUp;
    }

    public void setDisplaySetUp(ArrayList<OfflineAppUiDisplaySetup> displaySetUp) {
        this.displaySetUp = displaySetUp;
    }

    public ArrayList<OfflineAppUiTxnTypeSetup> getTxnTypeSetUp() {
        return txnTypeSetUp;
    }

    public void setTxnTypeSetUp(ArrayList<OfflineAppUiTxnTypeSetup> txnTypeSetUp) {
        this.txnTypeSetUp = txnTypeSetUp;
    }

    public ArrayList<OfflineAppUiMasterSetup> getMasterSetUp() {
        return masterSetUp;
    }

    public void setMasterSetUp(ArrayList<OfflineAppUiMasterSetup> masterSetUp) {
        this.masterSetUp = masterSetUp;
    }
}
