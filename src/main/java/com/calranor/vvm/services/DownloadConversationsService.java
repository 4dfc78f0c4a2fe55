/*
 * Fetches the conversation list from the server on an intent-service worker thread, but only when
 * the network check reports a usable connection and the local conversations database is empty.
 * While that first download runs, the conversation manager's first-download flag is true. Each
 * callback path sets it back to false: success (after the list is reloaded from the database),
 * already downloading, failure and unsuccessful response.
 */
package com.calranor.vvm.services;

import android.app.IntentService;
import android.content.Intent;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.managers.ConversationManager;
import com.calranor.storage.api.Conversation;

import java.util.List;

public class DownloadConversationsService extends IntentService {

    public DownloadConversationsService() {
        super("DownloadConversationsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int networkState = NetworkUtils.getConnectionState(this, false);

        // Any state other than CONNECTION_STATE_OK skips the work silently, and nothing is retried
        // here.
        if(networkState == NetworkUtils.CONNECTION_STATE_OK) {
            downloadConversations();
        }

    }

    public void downloadConversations() {
        final ConversationManager conversationManager = ConversationManager.getInstance(DownloadConversationsService.this);

        List<Conversation> conversations =  BaseApplication.getConversationsDatabase().getAllConversations();

        // Cleared first, so the flag stays false whenever the local list already has entries and
        // no download is started.
        conversationManager.setFirstConversationListDownload(false);

        // A null result is treated the same as an empty list.
        if(conversations == null || conversations.size() == 0) {
            conversationManager.setFirstConversationListDownload(true);

            conversationManager.getConversations(new ConversationManager.OnGetConversationsListener() {
                @Override
                public void onSuccessfulResponse(List<Conversation> conversations) {
                    // On success the flag stays true until the fresh list has been loaded back
                    // from the database, and only then is cleared.
                    conversationManager.loadConversationsFromDatabase(
                            false,
                            new ConversationManager.OnLoadContactsListener() {
                                @Override
                                public void onFinish(List<Conversation> conversations) {
                                    conversationManager.setFirstConversationListDownload(false);
                                }
                            }
                    );
                }

                @Override
                public void onAlreadyDownloadingConversations(List<Conversation> conversations) {
                    conversationManager.setFirstConversationListDownload(false);
                }

                @Override
                public void onFailure() {
                    conversationManager.setFirstConversationListDownload(false);
                }

                @Override
                public void onUnsuccessfulResponse() {
                    conversationManager.setFirstConversationListDownload(false);
                }
            });
        }
    }
}
