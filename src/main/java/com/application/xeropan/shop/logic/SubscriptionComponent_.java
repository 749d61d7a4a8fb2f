/*
 * Subclasses SubscriptionComponent to fill its app, web server service and sales flow manager
 * fields, and to move several of its methods onto other threads. getProductsAsync,
 * triggerProPopupSalesFlow, updateEmail and verifySubscriptionWithServer run the parent's code as
 * BackgroundExecutor tasks, so they return at once and report only through the deferred or
 * callback they are given. getProductsPriceWithDiscountedProductId and
 * handleVerificationSuccessful are queued on the main thread through UiThreadExecutor. The
 * dependencies follow whichever context was given last, through a constructor or through rebind.
 */
package com.application.xeropan.shop.logic;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.models.dto.ProductInfoDTO;
import com.application.xeropan.models.dto.SubscriptionPurchaseDTO;
import com.application.xeropan.models.dto.VerifySubscriptionRequestDTO;
import com.application.xeropan.models.enums.UserActionType;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.model.BillingVM;

import java.util.List;

import org.jdeferred.Deferred;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class SubscriptionComponent_
  extends SubscriptionComponent
{
  /**
   * Context used by init_ to look up the web server service and the sales flow manager; rebind
   * replaces it.
   */
  private Context context_;
  private Object rootFragment_;

  private SubscriptionComponent_(Context context)
  {
    context_ = context;
    init_();
  }

  private SubscriptionComponent_(Context context, Object rootFragment)
  {
    context_ = context;
    rootFragment_ = rootFragment;
    init_();
  }

  /**
   * Every call constructs a new instance, so two callers never share the component's state through
   * this factory.
   */
  public static SubscriptionComponent_ getInstance_(Context context)
  {
    return new SubscriptionComponent_(context);
  }

  public static SubscriptionComponent_ getInstance_(Context context, Object rootFragment)
  {
    return new SubscriptionComponent_(context, rootFragment);
  }

  /**
   * Runs from both constructors and from rebind, so the three dependencies are always looked up
   * again with the current context_.
   */
  private void init_()
  {
    app = XeropanApplication_.getInstance();
    webServerService = WebServerService_.getInstance_(context_);
    salesFlowManager = SalesFlowManager_.getInstance_(context_);
  }

  protected void getProductsAsync(Deferred<List<BillingVM>, String, Object> deferred)
  {
    // Queues the parent's product loading with no delay, so this returns before loading starts and
    // the caller sees the products only through the deferred it passed in.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          SubscriptionComponent_.super.getProductsAsync(deferred);
        }
        catch (Throwable e)
        {
          // Any throwable from the parent's code goes to the process-wide default handler for the
          // worker thread, instead of escaping the task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  protected void getProductsPriceWithDiscountedProductId(List<ProductInfoDTO> products, Deferred<List<BillingVM>, String, Object> deferred)
  {
    // Queues the parent's pricing step on the main thread, which lets a caller on a worker thread
    // hand over work that must touch the UI.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run() {
        SubscriptionComponent_.super.getProductsPriceWithDiscountedProductId(products, deferred);
      }
    }, 0L);
  }

  protected void handleVerificationSuccessful(Purchase purchase, VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, SubscriptionPurchaseDTO subscriptionPurchaseDTO, ProductInfoDTO productInfo, SkuDetails skuDetails, boolean enableError)
  {
    // Runs the parent's success handling on the main thread with the same six arguments, including
    // the enableError flag.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        SubscriptionComponent_.super.handleVerificationSuccessful(purchase, verifySubscriptionRequestDTO, subscriptionPurchaseDTO, productInfo, skuDetails, enableError);
      }
    }, 0L);
  }

  /**
   * Looks up all three dependencies again with the new context; rootFragment_ keeps its earlier
   * value.
   */
  public void rebind(Context context)
  {
    context_ = context;
    init_();
  }

  /**
   * The callback is passed through untouched, so it is invoked from wherever the parent's code
   * calls it on the worker thread.
   */
  public void triggerProPopupSalesFlow(UserActionType userActionType, SubscriptionComponent.TriggerProPopupSalesFlowCallback callback)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          SubscriptionComponent_.super.triggerProPopupSalesFlow(userActionType, callback);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  protected void updateEmail(String email)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          SubscriptionComponent_.super.updateEmail(email);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * The server check runs off the main thread; any UI follow-up has to be queued back, as
   * handleVerificationSuccessful is.
   */
  protected void verifySubscriptionWithServer(Purchase purchase, VerifySubscriptionRequestDTO verifySubscriptionRequestDTO, ProductInfoDTO productInfo, SkuDetails skuDetails, boolean enableError)
  {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          SubscriptionComponent_.super.verifySubscriptionWithServer(purchase, verifySubscriptionRequestDTO, productInfo, skuDetails, enableError);
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
}
