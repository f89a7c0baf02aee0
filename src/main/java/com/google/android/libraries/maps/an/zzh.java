/*
 * Base activity that stores fragment push requests as zzg values in a queue and replays them in
 * onPostCreate, guided by a flag that is true from onCreate until onDestroy. The external storage
 * directory getters catch any Exception and return an empty array instead.
 */
package com.google.android.libraries.maps.an;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.libraries.maps.fu.zzo;
import com.google.android.libraries.maps.fv.zzal;

public abstract class zzh extends AppCompatActivity implements com.google.android.libraries.maps.mp.zza {
	@java.lang.Override
	public java.io.File[] getExternalCacheDirs() {
		// On an Exception, zzo.zza() is called and an empty array is returned, so callers get no
		// directories rather than the exception.
		try {
			return super.getExternalCacheDirs();
		} catch (java.lang.Exception e) {
			zzo.zza();
			return new java.io.File[0];
		}
	}

	public java.io.File[] getExternalFilesDirs(java.lang.String str) {
		try {
			return super.getExternalFilesDirs(str);
		} catch (java.lang.Exception e) {
			zzo.zza();
			return new java.io.File[0];
		}
	}

	/**
	 * True only between onCreate and onDestroy; zza reads it, together with the saved-state check,
	 * to decide whether to queue a push.
	 */
	private boolean zza_5;
	// Fragments that could not be pushed right away; replayed in onPostCreate.
	private java.util.Queue<zzg> zzb;
	public zzh() {
		com.google.android.libraries.maps.ib.zza timer = com.google.android.libraries.maps.ib.zza.zza;
		long elapsedRealtime = android.os.SystemClock.elapsedRealtime();
		if (com.google.android.libraries.maps.ie.zza.zza == null) {
			com.google.android.libraries.maps.ie.zza.zza = android.os.Looper.getMainLooper().getThread();
		}
		// Stores the construction time in timer.zzc only once, while zzc is still 0, only on the
		// main thread and only when timer.zzb is positive; it also sets timer.zzd.zza to true.
		if (java.lang.Thread.currentThread() == com.google.android.libraries.maps.ie.zza.zza && timer.zzb > 0 && elapsedRealtime <= android.os.SystemClock.elapsedRealtime()) {
			java.lang.Long recorded = timer.zze.zza;
			if (timer.zzc == 0) {
				timer.zzc = elapsedRealtime;
				timer.zzd.zza = true;
			}
		}
		this.zza_5 = false;
		new zzi();
		this.zzb = new java.util.ArrayDeque();
	}

	private void zza(androidx.fragment.app.Fragment fragment, zze fragmentTag, zzf... searchTagArr) {
		zzal.UI_THREAD.zza(true);
		androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
		if (this.zza_5 && !supportFragmentManager.isStateSaved()) {
			// Pushing immediately is not supported here and always throws.
			getSupportFragmentManager().beginTransaction();
			throw null;
		}
		// Each queued entry goes through the zza builder, so a null fragment or tag throws
		// NullPointerException here rather than at replay.
		this.zzb.add(new zza()
				.zza(fragment)
				.zza(fragmentTag)
				.zza(com.google.android.libraries.maps.il.zzcv.zza(searchTagArr))
				.zza());
	}

	public abstract com.google.android.libraries.maps.ak.zza zza();

	public void onCreate(android.os.Bundle bundle) {
		super.onCreate(bundle);
		this.zza_5 = true;
	}

	public void onDestroy() {
		super.onDestroy();
		this.zza_5 = false;
	}

	@java.lang.Override
	public void onPause() {
		throw new java.lang.NoSuchMethodError();
	}

	@java.lang.Override
	public void onPostCreate(android.os.Bundle bundle) {
		super.onPostCreate(bundle);
		zzal.UI_THREAD.zza(true);
		if (!this.zzb.isEmpty()) {
			// The queue is copied and cleared before replay, so a push that queues again during
			// the loop lands in the empty queue rather than in the list being iterated; anything
			// left afterwards is reported with its size.
			com.google.android.libraries.maps.il.zzcv pendingParams = com.google.android.libraries.maps.il.zzcv.zza(this.zzb);
			this.zzb.clear();
			int size = pendingParams.size();
			int i = 0;
			while (i < size) {
				zzg fragmentParams = (zzg) pendingParams.get(i);
				i++;
				zza(fragmentParams.zza(), fragmentParams.zzb(), (zzf[]) fragmentParams.zzc().toArray(new zzf[0]));
			}
			if (!this.zzb.isEmpty()) {
				com.google.android.libraries.maps.fu.zzo.zzb("PushFragmentParamsQueue should be empty, but had size: %s", java.lang.Integer.valueOf(this.zzb.size()));
			}
		}
	}
}
