/*
 * Revokes the stored revoked auth tokens with the backend. The token set is read from the app's
 * token database, and one asynchronous revoke call is enqueued per token. A token is removed from
 * the database only after a successful response, so failures stay stored and are sent again on a
 * later run.
 */
package com.calranor.vvm.services;

import android.app.IntentService;
import android.content.Intent;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.db.AuthTokensDatabase;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.interfaces.BackendApi;

import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeleteAuthTokensIntentService extends IntentService {

    /**
     * Set on each run and read by the response callbacks, which may run after onHandleIntent has
     * returned.
     */
    private AuthTokensDatabase mDatabase;

    public DeleteAuthTokensIntentService() {
        super("DeleteAuthTokensIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mDatabase = BaseApplication.getAuthTokensDatabase();
        // Runs only when a connection is available; otherwise the tokens are left for a later run.
        if(NetworkUtils.getConnectionState(this, false) == NetworkUtils.CONNECTION_STATE_OK) {

            try{

                AppUtils.log(this, "DeleteAuthTokensIntentService");
                // An empty set enqueues no calls.
                final Set<String> revokedAuths = mDatabase.getRevokedAuthTokens();
                AppUtils.log(this, "DeleteAuthTokensIntentService auths to be deleted: "+revokedAuths.size());
                // The client is fetched without an authenticator; each request carries the token
                // being revoked.
                BackendApi.BackendServiceWithAuthToken backendService = BackendApi.getInstanceWithoutAuthenticator();

                for(final String auth : revokedAuths) {
                    AppUtils.log(this, "DeleteAuthTokensIntentService attempting to revoke a token");
                    Call<ResponseBody> call = backendService.revokeToken(auth, auth);
                    // enqueue returns at once; each response is handled later on its own, so
                    // tokens are revoked independently of one another.
                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Called on every response, before the success check.
                            APIResponse.checkVersion(response, BaseApplication.getContext());
                            if(response.isSuccessful()) {
                                AppUtils.log(this, "DeleteAuthTokensIntentService revoked a token");
                                // Only this path removes a token; error responses and network
                                // failures keep it.
                                mDatabase.deleteAuthToken(auth);
                            } else {
                                AppUtils.log(this, "DeleteAuthTokensIntentService revoke error");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            AppUtils.log(this, "DeleteAuthTokensIntentService revoke failure");
                            AppUtils.log(this, t.getMessage());
                        }
                    });
                }

            } catch(NullPointerException e){
                AppUtils.log(this, "FeaturesService featuresapi.getinstance() = null");
            }

        }
    }
}
