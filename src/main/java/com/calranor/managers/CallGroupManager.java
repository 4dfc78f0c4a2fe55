/*
 * Wraps the backend group-number endpoints as asynchronous Retrofit calls: reading and writing the
 * group state, listing, adding, updating and deleting members, and reordering them. Each operation
 * reports through its own listener interface with three outcomes: a successful HTTP response, an
 * unsuccessful one, or a transport failure in onFailure. Except in changeOrder, every response
 * first goes through APIResponse.checkVersion. Unsuccessful responses go to
 * APIResponse.handleStatusCodes, except that add, update and reorder show an operator-number toast
 * for status 400 instead. The singleton keeps only the application context.
 */
package com.calranor.managers;

import android.content.Context;
import android.support.annotation.Nullable;

import com.calranor.dashboard.api.GroupNumberMember;
import com.calranor.dashboard.api.GroupNumberState;
import com.calranor.dashboard.utils.APIResponse;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dnd.api.UpdateGroupNumberMember;
import com.calranor.interfaces.BackendApi;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CallGroupManager {
	private Context context;
	
	/**
	 * Created on the first getInstance call. It holds the application context, so it can outlive
	 * any screen.
	 */
	private static CallGroupManager callGroupManager;
	
	private CallGroupManager(Context context){
		this.context = context;
	}
	
	public static CallGroupManager getInstance(Context context){
		if(callGroupManager == null) {
			callGroupManager = new CallGroupManager(context.getApplicationContext());
		}
		return callGroupManager;
	}
	
	/**
	 * The listener is required here and is called without a null check, unlike in updateSettings.
	 * On success it receives the parsed GroupNumberState body.
	 */
	public void getState(final OnGetSettingsListener listener){
		BackendApi.getInstance().getGroupNumberState().enqueue(new Callback<GroupNumberState>() {
			@Override
			public void onResponse(Call<GroupNumberState> call, Response<GroupNumberState> response) {
				APIResponse.checkVersion(response, context);
				if(response.isSuccessful()) {
					listener.onSuccessfulResponse(response.body());
				} else {
					// The listener is told before the shared status handling runs. getMembers does
					// these two steps in the opposite order.
					listener.onUnsuccessfulResponse();
					APIResponse.handleStatusCodes(context, response);
				}
			}

			@Override
			public void onFailure(Call<GroupNumberState> call, Throwable t) {
				// The first argument passed to log is the anonymous Callback, not the manager.
				AppUtils.log(this, t.getMessage());
				listener.onFailure();
			}
		});
	}
	
	/**
	 * The listener may be null. The request is still sent, and status handling and logging still
	 * happen, but nobody is notified.
	 */
	public void updateSettings(GroupNumberState state, @Nullable final OnUpdateSettingsListener listener) {
		BackendApi.getInstance().setGroupNumberState(state).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				APIResponse.checkVersion(response, context);
				if(response.isSuccessful()) {
					if (listener != null) {
						listener.onSuccessfulResponse();
					}
				} else {
					if (listener != null) {
						listener.onUnsuccessfulResponse();
					}
					APIResponse.handleStatusCodes(context, response);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				AppUtils.log(this, t.getMessage());
				if(listener != null) {
					listener.onFailure();
				}
			}
		});
	}
	
	public void getMembers(final OnGetMembersListener listener){
		BackendApi.getInstance().getGroupNumberMembers().enqueue(new Callback<List<GroupNumberMember>>() {
			@Override
			public void onResponse(Call<List<GroupNumberMember>> call, Response<List<GroupNumberMember>> response) {
				APIResponse.checkVersion(response, context);
				if(response.isSuccessful()) {
					listener.onSuccessfulResponse(response.body());
				} else {
					// Status handling runs before the listener here, the reverse of getState and
					// deleteMember.
					APIResponse.handleStatusCodes(context, response);
					listener.onUnsuccessfulResponse();
				}
			}

			@Override
			public void onFailure(Call<List<GroupNumberMember>> call, Throwable t) {
				AppUtils.log(this, t.getMessage());
				listener.onFailure();
			}
		});
	}
	
	public void addMember(GroupNumberMember member, final OnAddMemberListener listener) {
		BackendApi.getInstance().addMember(member).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				APIResponse.checkVersion(response, context);
				if(response.isSuccessful()) {
					listener.onSuccessfulResponse();
				} else {
					// A 400 shows the only_brand_numbers text with the operator string inserted,
					// instead of the generic status handling. The listener gets
					// onUnsuccessfulResponse in both branches.
					if(response.code() == 400) {
						ToastUtils.showToast(context.getString(R.string.only_brand_numbers, context.getString(R.string.operator)));
					} else {
						APIResponse.handleStatusCodes(context, response);
					}
					listener.onUnsuccessfulResponse();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				AppUtils.log(this, t.getMessage());
				listener.onFailure();
			}
		});
	}
	
	public void updateMember(GroupNumberMember member, final OnUpdateMemberListener listener){
		// The body carries only the timeout. The member is addressed in the request by its number
		// with country code, so this call sends no new number.
		UpdateGroupNumberMember updatedMember = new UpdateGroupNumberMember(member.getTimeout());
		BackendApi.getInstance().updateGroupNumberMember(member.getPhoneNumber().getNumberWithCountryCode(), updatedMember).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				APIResponse.checkVersion(response, context);
				if(response.isSuccessful()) {
					listener.onSuccessfulResponse();
				} else {
					// Same 400 handling as addMember: the toast replaces the shared handler, and
					// the listener is told in both branches.
					if(response.code() == 400) {
						ToastUtils.showToast(context.getString(R.string.only_brand_numbers, context.getString(R.string.operator)));
					} else {
						APIResponse.handleStatusCodes(context, response);
					}
					listener.onUnsuccessfulResponse();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				AppUtils.log(this, t.getMessage());
				listener.onFailure();
			}
		});
	}
	
	public void deleteMember(PhoneNumber member, final OnDeleteMemberListener listener) {
		// The member is keyed by its number with country code, the same key updateMember uses.
		BackendApi.getInstance().deleteGroupNumberMember(member.getNumberWithCountryCode()).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				APIResponse.checkVersion(response, context);
				if(response.isSuccessful()) {
					listener.onSuccessfulResponse();
				} else {
					listener.onUnsuccessfulResponse();
					APIResponse.handleStatusCodes(context, response);
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				// Here the listener is notified before the error is logged.
				listener.onFailure();
				AppUtils.log(this, t.getMessage());
			}
		});
	}

	/**
	 * The strings in orders are sent in the order given. Unlike the other calls, the response is
	 * not passed to checkVersion, and both the success and the failure are logged.
	 */
	public void changeOrder(List<String> orders, @Nullable final OnChangeOrderListener listener) {
		BackendApi.getInstance().changeOrder(orders).enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if(response.isSuccessful()) {
					AppUtils.log(this, "changeOrder successful");
					if(listener != null) {
						listener.onSuccessfulResponse();
					}
				} else {
					AppUtils.log(this, "changeOrder not successful");
					// Same 400 toast rule as addMember and updateMember. The listener is optional,
					// so each notification is guarded.
					if(response.code() == 400) {
						ToastUtils.showToast(context.getString(R.string.only_brand_numbers, context.getString(R.string.operator)));
					} else {
						APIResponse.handleStatusCodes(context, response);
					}

					if(listener != null) {
						listener.onUnsuccessfulResponse();
					}
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				AppUtils.log(this, t.getMessage());
				if(listener != null) {
					listener.onFailure();
				}
			}
		});
	}
	
	/**
	 * For each request, a listener receives exactly one of its three callbacks, chosen by
	 * Retrofit's onResponse or onFailure.
	 */
	public interface OnGetSettingsListener{
		void onSuccessfulResponse(GroupNumberState state);
		void onUnsuccessfulResponse();
		void onFailure();
	}

	public interface OnChangeOrderListener{
		void onSuccessfulResponse();
		void onUnsuccessfulResponse();
		void onFailure();
	}
	
	public interface OnUpdateSettingsListener{
		void onSuccessfulResponse();
		void onUnsuccessfulResponse();
		void onFailure();
	}
	
	public interface OnGetMembersListener{
		void onSuccessfulResponse(List<GroupNumberMember> memberList);
		void onUnsuccessfulResponse();
		void onFailure();
	}
	
	public interface OnAddMemberListener{
		void onSuccessfulResponse();
		void onUnsuccessfulResponse();
		void onFailure();
	}
	
	public interface OnUpdateMemberListener{
		void onSuccessfulResponse();
		void onUnsuccessfulResponse();
		void onFailure();
	}
	
	public interface OnDeleteMemberListener{
		void onSuccessfulResponse();
		void onUnsuccessfulResponse();
		void onFailure();
	}
}
