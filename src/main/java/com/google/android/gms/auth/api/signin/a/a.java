package com.google.android.gms.auth.api.signin.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.internal.bh;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * Process-wide cache reading stored sign-in data from shared preferences.
 */
public final class a
{
  private static final Lock a = new ReentrantLock();
  private static a b;
  private final Lock c = new ReentrantLock();
  private final SharedPreferences d;

  private a(Context context)
  {
    this.d = context.getSharedPreferences("com.google.android.gms.signin", 0);
  }

  private GoogleSignInAccount a(String accountId)
  {
    GoogleSignInAccount account = null;
    // Empty or null ids give null without touching preferences.
    if (!TextUtils.isEmpty(accountId))
    {
      String json = b("googleSignInAccount:" + accountId);
      if (json != null)
      {
        try
        {
          account = GoogleSignInAccount.a(json);
        }
        catch (JSONException e)
        {
          // Malformed stored JSON is treated as no account.
          account = null;
        }
      }
    }
    return account;
  }

  public static a a(Context context)
  {
    bh.a(context);
    // The static lock makes the lazy creation happen once across threads.
    a.lock();
    try
    {
      if (b == null)
        b = new a(context.getApplicationContext());
      a cached = b;
      return cached;
    }
    finally
    {
      a.unlock();
    }
  }

  private String b(String key)
  {
    // Per-instance lock serializing preference reads.
    this.c.lock();
    try
    {
      String value = this.d.getString(key, null);
      return value;
    }
    finally
    {
      this.c.unlock();
    }
  }

  public final GoogleSignInAccount a()
  {
    // Looks up the default account id, then the account stored under that id; null if either is
    // missing.
    return a(b("defaultGoogleSignInAccount"));
  }
}
