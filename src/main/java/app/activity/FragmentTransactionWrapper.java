package app.activity;

import android.annotation.TargetApi;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

/**
 * Each override forwards to the wrapped transaction. Most then return this wrapper, so chained
 * calls keep passing through it.
 */
public class FragmentTransactionWrapper extends FragmentTransaction {
  public final FragmentTransaction transaction;

  public FragmentTransactionWrapper(FragmentTransaction t) {
    // Fails at construction rather than at the first forwarded call.
    if (t == null) throw new NullPointerException("transaction == null");
    this.transaction = t;
  }

  @Override
  public FragmentTransaction b(int containerViewId, Fragment fragment) {
    transaction.b(containerViewId, fragment);
    return this;
  }

  @Override
  public FragmentTransaction c(int containerViewId, Fragment fragment, String tag) {
    transaction.c(containerViewId, fragment, tag);
    return this;
  }

  @Override
  public FragmentTransaction e(Fragment fragment, String tag) {
    transaction.e(fragment, tag);
    return this;
  }

  @Override
  public FragmentTransaction g(String name) {
    transaction.g(name);
    return this;
  }

  @Override
  public int h() {
    return transaction.h();
  }

  @Override
  public int i() {
    return transaction.i();
  }

  @Override
  @TargetApi(24)
  public void j() {
    transaction.j();
  }

  @Override
  @TargetApi(24)
  public void k() {
    transaction.k();
  }

  @Override
  public FragmentTransaction l() {
    transaction.l();
    return this;
  }

  @Override
  public FragmentTransaction n(Fragment fragment) {
    transaction.n(fragment);
    return this;

  }

  @Override
  public FragmentTransaction o(Fragment fragment) {
    transaction.o(fragment);
    return this;

  }

  @Override
  public FragmentTransaction p(int containerViewId, Fragment fragment) {
    transaction.p(containerViewId, fragment);
    return this;

  }

  @Override
  public FragmentTransaction q(int containerViewId, Fragment fragment, String tag) {
    transaction.q(containerViewId, fragment, tag);
    return this;

  }

  @Override
  @RequiresApi
  public FragmentTransaction r(Runnable r) {
    // Returns the wrapped transaction's result, not this wrapper, so calls chained after r go
    // straight to the wrapped transaction.
    return transaction.r(r);
  }

  @Override
  public FragmentTransaction s(int transition, int styleRes) {
    transaction.s(transition, styleRes);
    return this;
  }

  @Override
  public FragmentTransaction t(int style, int allowEnter, int allowAnim, int style2) {
    transaction.t(style, allowEnter, allowAnim, style2);
    return this;
  }

  @Override
  public String toString() {
    // Embeds the wrapped transaction's own string, for example "FragmentTransactionWrapper
    // [<inner>]".
    return "FragmentTransactionWrapper [" + transaction + "]";
  }

  @Override
  @RequiresApi
  public FragmentTransaction v(boolean reorderingAllowed) {
    // Like r, returns the wrapped transaction's result rather than this wrapper.
    return transaction.v(reorderingAllowed);
  }

  @Override
  public FragmentTransaction w(int transition) {
    transaction.w(transition);
    return this;
  }

  @Override
  public FragmentTransaction x(Fragment fragment) {
    transaction.x(fragment);
    return this;
  }
}
