/*
 * A headless fragment that runs Google sign-in, sign-out, access revocation and Drive permission
 * checks for its host, and hands a signed-in account's credential to DriveManager. The static
 * holderFragmentFor methods look the instance up by tag in a fragment manager and add a new one
 * only when none is found, so each manager keeps one. signIn stores the callback and starts the
 * sign-in screen, and onActivityResult later sets the shared GoogleAccountManager.signedIn flag,
 * sets up Drive and reports the outcome. Every account method uses mActivity, which onAttach sets,
 * so the fragment must be attached before any of them is called.
 */
package com.talrobex.google.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import c.g.a.a.DriveManager;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.util.Arrays;

public class GoogleAccountFragment extends Fragment implements GoogleAccountManager2 {

	/**
	 * Tag used both to add the holder and to find it again; the class name keeps it apart from
	 * other tags.
	 */
	private static final String HOLDER_TAG = GoogleAccountFragment.class.getName();
	/**
	 * Request code that marks the sign-in result; onActivityResult ignores results with any other
	 * code.
	 */
	private static final int RC_SIGN_IN = 9001;

	@NonNull private Activity mActivity;
	/**
	 * Written by signIn and read only when the sign-in result arrives, so a second signIn call
	 * replaces the earlier callback.
	 */
	@Nullable private SignInCallback mSignInCallback;

	private static GoogleAccountFragment createHolderFragment(FragmentManager fragmentManager) {
		GoogleAccountFragment holder = new GoogleAccountFragment();
		// commitNow adds the fragment at once, so the next findFragmentByTag returns it instead of
		// creating a duplicate; the state-loss variant lets this run even after the host has saved
		// its state.
		fragmentManager.beginTransaction().add(holder, HOLDER_TAG).commitNowAllowingStateLoss();
		return holder;
	}

	private static GoogleAccountFragment findHolderFragment(FragmentManager manager) {
		if (manager.isDestroyed()) {
			throw new IllegalStateException("Can't access ViewModels from onDestroy");
		}

		Fragment fragmentByTag = manager.findFragmentByTag(HOLDER_TAG);
		// Another fragment type under this tag is an error rather than being replaced; with
		// nothing under the tag, null is returned and the caller creates a holder.
		if (fragmentByTag != null && !(fragmentByTag instanceof GoogleAccountFragment)) {
			throw new IllegalStateException("Unexpected fragment instance was returned by HOLDER_TAG");
		}
		return (GoogleAccountFragment) fragmentByTag;
	}

	/**
	 * Returns the {@link GoogleAccountFragment} of the given activity.
	 */
	public static GoogleAccountFragment holderFragmentFor(FragmentActivity activity) {
		return holderFragmentFor(activity.getSupportFragmentManager());
	}

	/**
	 * Returns the {@link GoogleAccountFragment} held by the given fragment's child fragment manager.
	 */
	public static GoogleAccountFragment holderFragmentFor(Fragment fragment) {
		return holderFragmentFor(fragment.getChildFragmentManager());
	}

	private static GoogleAccountFragment holderFragmentFor(FragmentManager fragmentManager) {
		GoogleAccountFragment holderFragment = findHolderFragment(fragmentManager);
		if (holderFragment != null) {
			return holderFragment;
		}
		holderFragment = createHolderFragment(fragmentManager);
		return holderFragment;
	}


	private void initializeGoogleDrive(@NonNull GoogleSignInAccount account) {
		Log.w("CloudSyncManager/GAc", "start initialize google drive");
		// The credential asks for the same two Drive scopes, appdata and file, that hasPermissions
		// checks.
		GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(mActivity, Arrays.asList("https://www.googleapis.com/auth/drive.appdata", "https://www.googleapis.com/auth/drive.file"));
		credential.setSelectedAccount(account.getAccount());
		DriveManager.getInstance().initDrive(credential);
	}

	@Override
	public boolean hasPermissions() {
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
		// False when no account is cached from an earlier sign-in, and also when the account lacks
		// either Drive scope.
		return account != null && GoogleSignIn.hasPermissions(account, new Scope("https://www.googleapis.com/auth/drive.appdata"), new Scope("https://www.googleapis.com/auth/drive.file"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try {
				// getResult throws ApiException when sign-in failed or was cancelled; the catch
				// below clears the flag and reports the message.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				// Success needs both a non-null account and its underlying Account; without them
				// the result is treated as expired, and the account is signed out.
				if (account != null && account.getAccount() != null) {
					Log.w("CloudSyncManager/GAc", "signIn success, and cur expired = " + account.isExpired());
					GoogleAccountManager.signedIn.set(true);
					initializeGoogleDrive(account);
					if (mSignInCallback != null) {
						mSignInCallback.onResult(true, null);
					}
				} else {
					Log.w("CloudSyncManager/GAc", "signIn success, but expired , begin sign out !!!");
					GoogleAccountManager.signedIn.set(false);
					// With a null callback the sign-out outcome is only logged; the caller is told
					// through mSignInCallback just below.
					signOut(null);
					if (mSignInCallback != null) {
						mSignInCallback.onResult(false, "signIn success, but expired");
					}
				}
			} catch (ApiException e) {
				GoogleAccountManager.signedIn.set(false);
				Log.e("CloudSyncManager/GAc", "signIn fail , error " + e.getMessage());
				if (mSignInCallback != null) {
					mSignInCallback.onResult(false, e.getMessage());
				}
			}
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		// The cast requires the host context to be an Activity, or attaching throws
		// ClassCastException.
		mActivity = (Activity) context;
	}

	@Override
	public void revokeAccess(@Nullable SignInCallback callback) {
		GoogleSignInClient client = GoogleSignIn.getClient(mActivity, GoogleAccountManager.getSignInOptions());
		// Runs asynchronously, and the callback fires from the success or failure listener; unlike
		// signOut, it leaves GoogleAccountManager.signedIn unchanged.
		client.revokeAccess().addOnSuccessListener(aVoid -> {
			Log.w("CloudSyncManager/GAc", "revokeAccess success");
			if (callback != null) {
				callback.onResult(true, null);
			}
		}).addOnFailureListener(e -> {
			Log.w("CloudSyncManager/GAc", "revokeAccess fail , cause = " + e.getMessage());
			if (callback != null) {
				callback.onResult(false, e.getMessage());
			}
		});
	}

	@Override
	public void signOut(@Nullable SignInCallback callback) {
		GoogleSignInClient client = GoogleSignIn.getClient(mActivity, GoogleAccountManager.getSignInOptions());
		client.signOut().addOnSuccessListener(aVoid -> {
			// The flag is cleared only after sign-out succeeds; on failure it keeps its value.
			GoogleAccountManager.signedIn.set(false);
			Log.w("CloudSyncManager/GAc", "signOut success");
			if (callback != null) {
				callback.onResult(true, null);
			}
		}).addOnFailureListener(e -> {
			Log.w("CloudSyncManager/GAc", "signOut fail , cause = " + e.getMessage());
			if (callback != null) {
				callback.onResult(false, e.getMessage());
			}
		});
	}

	@Override
	public void signIn(@Nullable SignInCallback callback) {
		// Stored before the sign-in screen is launched, so the result handler can report back to
		// it.
		mSignInCallback = callback;
		GoogleSignInClient client = GoogleSignIn.getClient(mActivity, GoogleAccountManager.getSignInOptions());
		Intent signInIntent = client.getSignInIntent();
		// Started from the activity with RC_SIGN_IN; that code is what onActivityResult checks
		// for.
		mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
		Log.w("CloudSyncManager/GAc", "begin to login ");
	}
}
