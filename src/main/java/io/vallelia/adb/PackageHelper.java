/*
 * Talks to the system package service through a raw binder and checks whether the Conscrypt API
 * can be linked. The package-manager proxy is built on first use and kept in a static field, so
 * later lookups reuse it.
 */
package io.vallelia.adb;

import common.AngleConverterBase;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.android.org.conscrypt.Conscrypt;

import javax.net.ssl.SSLException;

public final class PackageHelper {
  public static IPackageManager packageManager;

  /**
   * Get the application info of the given package, or null on failure
   */
  public static ApplicationInfo getApplicationInfo2(String packageName) {
    try {
      // Flags and user id are both 0. A null binder leaves the proxy null, so the resulting
      // exception, like any remote failure, yields null.
      return getPackageManager().getApplicationInfo(packageName, 0, 0);
    } catch (RemoteException | RuntimeException ignored) {
      return null;
    }
  }

  public static IPackageManager getPackageManager() {
    if (packageManager == null) {
      packageManager = IPackageManager.Stub.asInterface(getPackageService());
    }
    return packageManager;
  }

  /**
   * Check whether conscrypt is available
   */
  public static boolean isConscryptAvailable() {
    try {
      // The null arguments are only there to test linkage: a LinkageError means the API is absent,
      // while an SSLException or RuntimeException shows the method was found and ran.
      Conscrypt.exportKeyingMaterial((javax.net.ssl.SSLSocket) null, null, null, 0);
    } catch (LinkageError ignored) {
      return false;
    } catch (SSLException | RuntimeException ignored) {
      // Do nothing
    }
    return true;
  }

  public static IBinder getPackageService() {
    IBinder binder = ServiceManager.getService("package");
    if (binder == null) {
      AngleConverterBase.error("Could not access package. Is the system running?");
    }
    return binder;
  }
}
