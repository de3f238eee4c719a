package com.garlarel.zhxfshell;

/**
 * Best-effort cleanup for native input. Each step runs even when an earlier one fails, and every
 * failure is reported to the sink instead of being thrown.
 */
final class NativeInputCleanup {

  /**
   * release calls these in the order they are declared.
   */
  interface Resource {
    void detachListeners();
    void hideKeyboard();
    void dismissWindow();
    boolean isReleased();
  }

  interface FailureSink {
    void onFailure(Throwable failure);
  }

  static final class Result {
    final boolean released;
    final boolean failed;

    Result(boolean released, boolean failed) {
      this.released = released;
      this.failed = failed;
    }
  }

  interface OwnedWindow {
    void dismissNormally();
    boolean isOwnDecorAttached();
    void removeOwnDecorImmediately();
  }

  /**
   * Returns true if any step failed. The decor check still runs when the normal dismissal throws,
   * so a half-dismissed window is removed.
   */
  static boolean dismissWithFallback(OwnedWindow resource, FailureSink failureSink) {
    boolean failed = false;
    try {
      resource.dismissNormally();
    } catch (RuntimeException | LinkageError failure) {
      // Android API calls can surface incompatibility as an Error; report it instead of throwing.
      report(failureSink, failure);
      failed = true;
    }

    try {
      // Remove our own decor right away if it is still attached after the normal dismissal.
      if (resource.isOwnDecorAttached()) {
        resource.removeOwnDecorImmediately();
      }
    } catch (RuntimeException | LinkageError failure) {
      report(failureSink, failure);
      failed = true;
    }
    return failed;
  }

  /**
   * Always runs all four steps in order: listeners, keyboard, window, release check. released is
   * false when the release check itself throws.
   */
  static Result release(Resource resource, FailureSink failureSink) {
    boolean failed = false;
    try {
      resource.detachListeners();
    } catch (RuntimeException | LinkageError failure) {
      // Cleanup continues so that no window is left behind.
      report(failureSink, failure);
      failed = true;
    }

    try {
      resource.hideKeyboard();
    } catch (RuntimeException | LinkageError failure) {
      report(failureSink, failure);
      failed = true;
    }

    try {
      resource.dismissWindow();
    } catch (RuntimeException | LinkageError failure) {
      report(failureSink, failure);
      failed = true;
    }

    boolean released;
    try {
      released = resource.isReleased();
    } catch (RuntimeException | LinkageError failure) {
      released = false;
      report(failureSink, failure);
      failed = true;
    }
    return new Result(released, failed);
  }

  // A failing sink must not break the cleanup either.
  private static void report(FailureSink failureSink, Throwable failure) {
    try {
      failureSink.onFailure(failure);
    } catch (RuntimeException | LinkageError ignored) {
    }
  }
}
