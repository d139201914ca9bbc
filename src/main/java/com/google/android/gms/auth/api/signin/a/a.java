/*
 * Process-wide singleton over a private SharedPreferences file that looks up a stored sign-in
 * account. The static factory a(Context) builds the instance once, under instanceLock, from the
 * application context. The instance method a() reads the default account id, then reads the value
 * stored under that id's key. Each read goes through getValue, which holds preferencesLock.
 */
package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.bh;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public final class a
{
  private static final Lock instanceLock = new ReentrantLock();
  private static a instance;
  private final Lock preferencesLock = new ReentrantLock();
  private final SharedPreferences preferences;

  private a(Context context)
  {
    this.preferences = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
  }

  private GoogleSignInAccount getAccount(String accountId)
  {
    GoogleSignInAccount account = null;
    // A null or empty id returns null without a second lookup, for example when no default id is
    // stored.
    if (!TextUtils.isEmpty(accountId))
    {
      String json = getValue("googleSignInAccount:" + accountId);
      if (json != null)
      {
        try
        {
          account = GoogleSignInAccount.a(json);
        }
        catch (JSONException e)
        {
          account = null;
        }
      }
    }
    return account;
  }

  public static a a(Context context)
  {
    bh.a(context);
    instanceLock.lock();
    try
    {
      // Only the first caller's context is used; contexts passed later are ignored.
      if (instance == null)
        instance = new a(context.getApplicationContext());
      return instance;
    }
    finally
    {
      instanceLock.unlock();
    }
  }

  private String getValue(String key)
  {
    this.preferencesLock.lock();
    try
    {
      // A missing key returns null, which getAccount treats as no account.
      return this.preferences.getString(key, null);
    }
    finally
    {
      this.preferencesLock.unlock();
    }
  }

  public final GoogleSignInAccount a()
  {
    return getAccount(getValue("defaultGoogleSignInAccount"));
  }
}
