/*
 * Carries a state, the page's parameter Bundle and an optional message. writeToParcel stores the
 * state by its enum name, then the data, then the message, and CREATOR reads them back in that
 * same order, so the two must change together.
 */
package org.welnofen.lib.propeller;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome of a PropellerSDKActivity session, returned to the host in the result Intent.
 */
class PropellerSDKResult implements Parcelable {
	public enum State { SUCCESS, FAILED }

	private final State mState;
	private final Bundle mData;
	private final String mMessage;

	public PropellerSDKResult(State state, Bundle data, String message) {
		mState = state;
		mData = data;
		mMessage = message;
	}

	public State getState() {
		return mState;
	}

	public Bundle getData() {
		return mData;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString((mState == null) ? null : mState.name());
		out.writeBundle(mData);
		out.writeString(mMessage);
	}

	public static final Parcelable.Creator<PropellerSDKResult> CREATOR = new Parcelable.Creator<PropellerSDKResult>() {
		@Override
		public PropellerSDKResult createFromParcel(Parcel in) {
			String state = in.readString();
			// The class's own loader is passed so that the Bundle's contents can be unpacked in
			// the receiving process.
			Bundle data = in.readBundle(PropellerSDKResult.class.getClassLoader());
			// A null state round-trips as null; any other name must match a State constant, or
			// valueOf throws.
			return new PropellerSDKResult((state == null) ? null : State.valueOf(state), data, in.readString());
		}

		@Override
		public PropellerSDKResult[] newArray(int size) {
			return new PropellerSDKResult[size];
		}
	};
}
