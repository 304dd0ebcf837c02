/*
 * Posts a JSON string to one of three REST endpoints, chosen by request type, and turns the
 * outcome into a boolean. The URL is built from string resources plus a path per type. On HTTP 200
 * the reply is parsed with Gson: setup lists and task records are written row by row through the
 * DBHandler held in a field, and a transaction sync reply is judged by its status code. The same
 * request type string selects both the endpoint and how the reply is handled.
 */
package com.quateto.myhpcl.services;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.quateto.myhpcl.DBHandler;
import com.quateto.myhpcl.R;
import com.quateto.myhpcl.model.AppDataModel;
import com.quateto.myhpcl.model.OfflineAppUiDisplaySetup;
import com.quateto.myhpcl.model.OfflineAppUiMasterSetup;
import com.quateto.myhpcl.model.OfflineAppUiTxnTypeSetup;
import com.quateto.myhpcl.model.ResponseData;
import com.quateto.myhpcl.model.SetupMasterData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SyncService {
	Context context;
	/**
	 * Set on the first master-setup or task-data reply and kept for later calls on the same
	 * instance.
	 */
	DBHandler dbase;
	/**
	 * Connection timeout in milliseconds (3 seconds).
	 */
	private final static int REGISTRATION_TIMEOUT = 3000;
	/**
	 * Socket read and connection-manager wait timeout in milliseconds (30 seconds).
	 */
	private final static int WAIT_TIMEOUT = 30000;

	public SyncService(Context iContext) {
		context = iContext;
	}

	/**
	 * Returns true only when the server answers 200 and the reply is stored or accepted. Timeouts,
	 * I/O errors and a 200 reply that is empty, not JSON or missing a list are caught below and
	 * leave the result false.
	 */
	public boolean syncData(String requestType, String inputJson) {
		boolean mStatus = false;
		
		// Only prints the current time to standard output; the value is not used elsewhere.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy HH:mm");
		Date date = new Date(System.currentTimeMillis());
		System.out.println(formatter.format(date));
		
		StringBuilder urlBuilder = new StringBuilder(
				context.getString(R.string.PROTOCOL)).append("://")
				.append(context.getString(R.string.HOSTNAME)).append("/")
				.append(context.getString(R.string.WSNAME));

		// Matching ignores case. An unknown type keeps the bare base URL, the POST is still sent,
		// and since no reply branch below matches, the result stays false.
		if (requestType.equalsIgnoreCase("UI_MASTER_SETUP")) {
			System.out.println("UI_MASTER_SETUP");
			urlBuilder.append("/rest/getOfflineUIDisplayData/getDisplaySetup");
		} else if (requestType.equalsIgnoreCase("MYTASK_DATA_SETUP")) {
			System.out.println("MYTASK_DATA_SETUP");
			urlBuilder.append("/rest/PushApplicationData/pushData");
		}else if (requestType.equalsIgnoreCase("SYNC_TRANS_DATA")) {
			System.out.println("SYNC_TRANS_DATA");
			urlBuilder.append("/rest/offline_process_trans/insertData");
		}
		System.out.println("inputJson " + inputJson);

		
		try {
			// A new client is built for every call, so nothing is pooled between syncs.
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
			ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);
			HttpPost httpRequest = new HttpPost(urlBuilder.toString());

			Gson gson = new Gson();

			// The body is encoded as UTF-8 whatever the platform default is.
			StringEntity entity = new StringEntity(inputJson, "UTF-8");

				entity.setContentType(new BasicHeader("Content-Type",
						"application/json"));
				httpRequest.setEntity(entity);
				HttpResponse resp = httpClient.execute(httpRequest);

				StatusLine status = resp.getStatusLine();
				System.out.println("Data for sync : " + inputJson);
				System.out.println("status : " + status.getStatusCode());
				// Any status other than 200 returns false without reading the body.
				if (status.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					resp.getEntity().writeTo(out);
					out.close();

					// Decodes the reply bytes with the platform default charset.
					String responseString = out.toString();
					System.out.println("result : " + responseString);
					
					if (requestType.equalsIgnoreCase("UI_MASTER_SETUP")) {
						SetupMasterData setupMasterData = gson.fromJson(
								responseString, SetupMasterData.class);
						
						ArrayList<OfflineAppUiDisplaySetup> displaySetUpList = setupMasterData
								.getDisplaySetUp();

						ArrayList<OfflineAppUiMasterSetup> masterSetUpList = setupMasterData
								.getMasterSetUp();

						ArrayList<OfflineAppUiTxnTypeSetup> txnTypeSetUpList = setupMasterData
								.getTxnTypeSetUp();
						

							// This branch always makes a fresh DBHandler, replacing any held in
							// the field; the task-data branch reuses it.
							dbase = new DBHandler(context);

							// Sizes are read before any insert, so a null list throws here and the
							// catch below returns false with nothing stored from this reply.
							int displaySetUpListLen = displaySetUpList.size();
							int masterSetUpListLen = masterSetUpList.size();
							int txnTypeSetUpListLen = txnTypeSetUpList.size();
							
							// Succeeds unless any insert fails; empty lists count as success
							mStatus = true;
							
							// A failed insert stops only its own list; later lists are still
							// written and earlier rows stay. Example: display row 2 fails, rows 0
							// and 1 remain, master and transaction-type rows are still inserted,
							// result is false.
							if (displaySetUpListLen > 0) {

								// Each slot holds one row's insert result, but only the current
								// slot is checked.
								boolean[] displayInsertOut = new boolean[displaySetUpListLen];
								for (int i = 0; i < displaySetUpListLen; i++) {
									displayInsertOut[i] = dbase.addDisplaySetupList(displaySetUpList
											.get(i));

									if (!displayInsertOut[i]) {
										mStatus = false;
										break;
									}
								}
							}
							
							if (masterSetUpListLen > 0) {

								boolean[] masterInsertOut = new boolean[masterSetUpListLen];
								for (int i = 0; i < masterSetUpListLen; i++) {
									masterInsertOut[i] = dbase.addMasterSetupList(masterSetUpList
											.get(i));

									if (!masterInsertOut[i]) {
										mStatus = false;
										break;
									}
								}
							}
							
							if (txnTypeSetUpListLen > 0) {

								boolean[] txnTypeInsertOut = new boolean[txnTypeSetUpListLen];
								for (int i = 0; i < txnTypeSetUpListLen; i++) {
									txnTypeInsertOut[i] = dbase.addTxnTypeSetupList(txnTypeSetUpList
											.get(i));

									if (!txnTypeInsertOut[i]) {
										mStatus = false;
										break;
									}
								}
							}

					} else if (requestType
							.equalsIgnoreCase("MYTASK_DATA_SETUP")) {

						// The reply must be a top-level JSON array; an empty array skips the loop
						// and returns true.
						AppDataModel[] appDataModels = gson.fromJson(
								responseString, AppDataModel[].class);
						int appDataModelLen = appDataModels.length;

						if (dbase == null) {
							dbase = new DBHandler(context);
						}

						mStatus = true;
						boolean[] resultOut = new boolean[appDataModelLen];
						for (int i = 0; i < appDataModelLen; i++) {
							resultOut[i] = dbase
									.addOfflineTaskDataList(appDataModels[i]);
							
							if(!resultOut[i]){
								mStatus = false;
								break;
							}
						}
					}else if (requestType
							.equalsIgnoreCase("SYNC_TRANS_DATA")) {
						
						// The status code "000" marks success; any other code gives false, and a
						// missing code throws and is caught below.
						ResponseData appdata = gson.fromJson(responseString, ResponseData.class);
						
						if(appdata.getStatusCode().equals("000")){
							mStatus = true;
						}
						else mStatus = false;
						
					}
				}
				
				
		} catch (ProtocolException e1) {
			e1.printStackTrace();
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		} catch (IOException e3) {
			e3.printStackTrace();
		} catch (JsonParseException | NullPointerException e4) {
			e4.printStackTrace();
		}

		return mStatus;
	}

}
