/*
 * Shop panel for a user who already has the pro subscription. After the views are injected, init
 * sets the crown title; bind then joins the signed-in user's payment status, plan and renewal or
 * cancellation line into one text. It turns the support email address inside that text into a
 * clickable gold span that posts a SendEmailEvent on the ServiceBus. For a canceled subscription
 * it shows a renew button, which opens the store's subscription page for the purchased product and
 * shows a toast if that fails.
 */
package com.application.xeropan.shop.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.SendEmailEvent;
import com.application.xeropan.dkt.SessionManager;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.view_already_pro_user)
public class AlreadyProUserView
  extends FrameLayout
{
  @App
  protected XeropanApplication app;
  @Bean
  protected SessionManager sessionManager;
  @ViewById
  protected TextView alreadyProUserText;
  @Bean
  protected SalesFlowManager salesFlowManager;
  @ViewById
  protected UxMainButtonView renewSubscriptionButton;
  @ViewById
  protected ShopSectionTitleView alreadyProUserTitle;

  public AlreadyProUserView(Context context)
  {
    super(context);
  }

  public AlreadyProUserView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public AlreadyProUserView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public AlreadyProUserView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * Returns null for null or empty text, and bind then leaves the old text in place. When the
   * address is not found in the text, a plain spannable with no span comes back. Otherwise the
   * span covers the address, for example start 12 and an address 20 characters long give the range
   * 12 to 32.
   */
  private Spannable adjustClickableText(String targetText) {
    if ((targetText != null) && (!targetText.isEmpty())) {
      SpannableString string = new SpannableString(targetText);
      String emailText = getEmailKey();
      Integer startIndex = UiUtils.findTargetTextStartIndexForSpannable(emailText, targetText);
      if (startIndex != null) {
        UiUtils.adjustClickableText(string, startIndex.intValue(), startIndex.intValue() + emailText.length(), getContext(), R.color.goldColor, false, () -> ServiceBus.triggerEvent(new SendEmailEvent()));
      }
      return string;
    }
    return null;
  }

  /**
   * Must give the same address that the info text contains: the DKT info text has info_email_dkt
   * formatted into it, so DKT members are searched for that one.
   */
  private String getEmailKey() {
    if (sessionManager.isDktMember()) {
      return getResources().getString(R.string.info_email_dkt);
    }
    return getResources().getString(R.string.Info_Email);
  }

  /**
   * Returns silently when the button, the context or the purchased subscription id is missing, so
   * a tap with no known purchase does nothing.
   */
  private void openSubscriptionDetailsPage() {
    if ((renewSubscriptionButton == null) || (getContext() == null) || (salesFlowManager.getPurchasedSubscriptionId() == null)) {
      return;
    }
    String packageName = getContext().getPackageName();
    String productId = salesFlowManager.getPurchasedSubscriptionId();
    try {
      // The store URL carries the purchased product id and this app's package name as query
      // values, so the page opens on that subscription.
      Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + productId + "&package=" + packageName));
      getContext().startActivity(browserIntent);
    } catch (Exception e) {
      showErrorToast();
      e.printStackTrace();
    }
  }

  public void bind() {
    if (alreadyProUserText != null) {
      // The info text ends with a line break, so the status text starts its own line. The other
      // lines are joined by newlines.
      String alreadyProUserInfoText = sessionManager.isDktMember() ? getResources().getString(R.string.shop_already_pro_user_text_dkt, new Object[] { getResources().getString(R.string.info_email_dkt) }) : getResources().getString(R.string.shop_already_pro_user_text);
      // Each label is joined directly to its value with no separator between them.
      String statusText = getResources().getString(R.string.settings_pro_status_label) + app.getSignedInUser().getState().getPayment().getStatusText();
      String planText = getResources().getString(R.string.settings_subscription_plan_label) + app.getSignedInUser().getState().getPayment().getPlanText();
      String renewalDateText = "";
      // A canceled subscription shows its renewal date inside the cancellation message and reveals
      // the renew button; otherwise the plain renewal line is used and the button is hidden.
      if (salesFlowManager.isSubscriptionCanceled()) {
        renewalDateText = getResources().getString(R.string.subscription_canceled_status_message, new Object[] { app.getSignedInUser().getState().getPayment().getRenewalDateText() });
        renewSubscriptionButton.setIncludeFontPadding(false);
        renewSubscriptionButton.bind(v -> openSubscriptionDetailsPage());
        renewSubscriptionButton.setVisibility(View.VISIBLE);
      } else {
        renewalDateText = getResources().getString(R.string.settings_renewal_date_label) + app.getSignedInUser().getState().getPayment().getRenewalDateText();
        renewSubscriptionButton.setVisibility(View.GONE);
      }
      String textToBind = alreadyProUserInfoText + statusText + "\n" + planText + "\n" + renewalDateText;
      Spannable spannable = adjustClickableText(textToBind);
      if (spannable != null) {
        alreadyProUserText.setText(spannable);
        // The link movement method lets the clickable email span receive taps, and a highlight
        // color of 0 stops the tapped span from being tinted.
        alreadyProUserText.setMovementMethod(LinkMovementMethod.getInstance());
        alreadyProUserText.setHighlightColor(0);
      }
    }
  }

  /**
   * Runs once the child views are injected, so alreadyProUserTitle is already set when it is used
   * here.
   */
  @AfterViews
  protected void init() {
    alreadyProUserTitle.bindSimpleTitleWithCrownImage(getResources().getString(R.string.shop_already_pro_user_title), new String[] { getResources().getString(R.string.shop_already_pro_user_highlighted_word) });
    alreadyProUserTitle.setSimpleTitleVisibility(true);
  }

  /**
   * Marked for the main thread because the toast shows the message from the store error resource.
   */
  @UiThread
  protected void showErrorToast() {
    Toast.makeText(getContext(), getResources().getString(R.string.open_subscription_details_in_store_error), Toast.LENGTH_SHORT).show();
  }
}
