/*
 * Declares no fields or methods, so the class carries no state or behaviour.
 */
package com.quateto.myhpcl.receiver;

public class FetchSyncBroadcastReceiver {

}
