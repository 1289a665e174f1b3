/*
 * In the presenters shown, attachView stores the view and start then pushes the first state to it.
 */
package com.cyberia.three.common;

public interface BasePresenter<T> {

  void attachView(T view);

  void start();
}
