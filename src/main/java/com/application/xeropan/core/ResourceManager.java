/*
 * Resolves user-facing strings, string arrays and string resource ids, most of them picked as a
 * German, Spanish, French or base variant from a two-letter language code. Most getters take that
 * code from the signed-in user's learned language; others take it from a parameter, the app
 * locale, or the two fields set through the setters. Each getter passes a lambda to one of the
 * private provideWithSafeContext helpers. The helpers resolve a Resources object from the given
 * Context or from the application. The user-dependent helpers return an empty value instead of
 * running the lambda when no user is signed in.
 */
package com.application.xeropan.core;

import android.content.Context;
import android.content.res.Resources;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.models.SelectableLanguageRes;
import com.application.xeropan.utils.UiUtils;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;

/**
 * AndroidAnnotations creates a single instance for the whole app, so the two language fields below
 * are shared state: whatever one caller last set is what every later
 * getLanguageCollisionTooltipText call reads.
 */
@EBean(scope = EBean.Scope.Singleton)
public class ResourceManager {

    /**
     * Injected by AndroidAnnotations with the running application. Every helper reads the
     * signed-in user through it, and it supplies the fallback Resources when no Context is given.
     */
    @App
    protected XeropanApplication app;

    /**
     * Inner switch key of getLanguageCollisionTooltipText and read nowhere else in this class; it
     * stays null until setAppLearnedLanguage is called.
     */
    protected String appLearnedLanguageCode;
    /**
     * Outer switch key of getLanguageCollisionTooltipText and read nowhere else in this class; it
     * stays null until setLessonLanguage is called, and a null key makes that String switch throw
     * NullPointerException.
     */
    protected String lessonLanguageCode;

    /**
     * Stores the code as given, with no check. Any value the collision tooltip's inner switches do
     * not list lands in their default branches.
     */
    public void setAppLearnedLanguage(String languageCode) {
        this.appLearnedLanguageCode = languageCode;
    }

    /**
     * Must run before getLanguageCollisionTooltipText, because that getter switches on this value
     * without a null check.
     */
    public void setLessonLanguage(String languageCode) {
        this.lessonLanguageCode = languageCode;
    }

    /**
     * Calls the action only when a user is present. With no user or no action it returns "" and
     * never runs the lambda. Lambdas passed here may therefore call app.getSignedInUser() without a null
     * check. A null context falls back to the application's resources.
     */
    private String provideWithSafeContext(Context context, Action action) {
        if (app.getSignedInUser() == null || action == null) {
            return "";
        }

        Resources resources = context == null ? app.getResources() : context.getResources();
        return action.executeAction(resources);
    }

    /**
     * Resource-id counterpart of provideWithSafeContext. It keeps the same user and action check,
     * but the result with no user is 0, which Android never assigns to a real resource, so callers
     * can test for it.
     */
    private int provideWithSafeContextForResId(Context context, ResIdAction action) {
        if (app.getSignedInUser() == null || action == null) {
            return 0;
        }

        Resources resources = context == null ? app.getResources() : context.getResources();
        return action.executeAction(resources);
    }

    /**
     * Array counterpart of provideWithSafeContext. With no user or no action it returns a new
     * zero-length array rather than null, so callers can loop over the result without a null
     * check.
     */
    private String[] provideWithSafeContextForStringArray(Context context, StringArrayAction action) {
        if (app.getSignedInUser() == null || action == null) {
            return new String[0];
        }

        Resources resources = context == null ? app.getResources() : context.getResources();
        return action.executeAction(resources);
    }

    /**
     * Only the action is checked, not the user. Lambdas passed here must not call app.getSignedInUser(),
     * since it may be null. They take the language from a parameter or from the app locale
     * instead.
     */
    private String provideWithSafeContextWithoutUser(Context context, Action action) {
        if (action == null) {
            return "";
        }

        // Same fallback as the user-checked helpers: with a null context the lambda gets the
        // application's Resources.
        Resources resources = context == null ? app.getResources() : context.getResources();
        return action.executeAction(resources);
    }

    /**
     * Works before any user is signed in because it uses the user-free helper and takes the
     * language from the parameter. The code is mapped through SelectableLanguageRes: results of
     * GERMAN, SPANISH or FRENCH get their own string, and every other result gets the base
     * description.
     */
    public String getAppLanguageChooserInstruction(Context context, final String languageCode) {
        return provideWithSafeContextWithoutUser(context, resources -> {
            // The enum switch below needs a non-null value; if findByIdentifier returned null, the
            // switch would throw NullPointerException inside the lambda.
            SelectableLanguageRes selectableLanguageRes = SelectableLanguageRes.findByIdentifier(languageCode);
            switch (selectableLanguageRes) {
                case GERMAN:
                    return resources.getString(R.string.Language_Chooser_App_Language_Description_OnBoarding_de);
                case SPANISH:
                    return resources.getString(R.string.Language_Chooser_App_Language_Description_OnBoarding_es);
                case FRENCH:
                    return resources.getString(R.string.Language_Chooser_App_Language_Description_OnBoarding_fr);
                default:
                    return resources.getString(R.string.Language_Chooser_App_Language_Description_OnBoarding);
            }
        });
    }

    /**
     * Same mapping as the Context overload, but it returns the resource id itself. There is no
     * Resources lookup and no user check, so it gives a usable id even when nobody is signed in,
     * and the caller resolves the text.
     */
    public int getAppLanguageChooserInstruction(final String languageCode) {
        SelectableLanguageRes selectableLanguageRes = SelectableLanguageRes.findByIdentifier(languageCode);
        switch (selectableLanguageRes) {
            case GERMAN:
                return R.string.Language_Chooser_App_Language_Description_OnBoarding_de;
            case SPANISH:
                return R.string.Language_Chooser_App_Language_Description_OnBoarding_es;
            case FRENCH:
                return R.string.Language_Chooser_App_Language_Description_OnBoarding_fr;
            default:
                return R.string.Language_Chooser_App_Language_Description_OnBoarding;
        }
    }

    /**
     * Needs a signed-in user, or it returns an empty array. Only German has its own array here: a
     * learned code of es or fr takes the default branch and gets the base Intro3_0_Texts array,
     * the same as en.
     */
    public String[] getIntro3_0Texts(Context context) {
        return provideWithSafeContextForStringArray(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            // A switch on a String needs a non-null key, so a null learned-language code would
            // throw NullPointerException here. The same holds for every getter below that switches
            // on getLearnedLanguageCode().
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getStringArray(R.array.Intro3_0_Texts_de);
                default:
                    return resources.getStringArray(R.array.Intro3_0_Texts);
            }
        });
    }

    /**
     * Takes the language from the parameter, not from the user, so it returns real text even with
     * nobody signed in. For example, languageCode fr gives base_level_chooser_title_fr, while en
     * or it give the base title. A null languageCode throws from the switch.
     */
    public String getBaseLevelChooserTitle(Context context, final String languageCode) {
        return provideWithSafeContextWithoutUser(context, resources -> {
            switch (languageCode) {
                case "de":
                    return resources.getString(R.string.base_level_chooser_title_de);
                case "es":
                    return resources.getString(R.string.base_level_chooser_title_es);
                case "fr":
                    return resources.getString(R.string.base_level_chooser_title_fr);
                default:
                    return resources.getString(R.string.base_level_chooser_title);
            }
        });
    }

    /**
     * Same parameter-driven pattern as the level chooser title. For example, es selects the _es
     * label and any code outside de, es and fr gets the base label, with or without a signed-in
     * user.
     */
    public String getBaseLevelChooserHasExperienceLabel(Context context, final String languageCode) {
        return provideWithSafeContextWithoutUser(context, resources -> {
            switch (languageCode) {
                case "de":
                    return resources.getString(R.string.base_level_chooser_has_experience_label_de);
                case "es":
                    return resources.getString(R.string.base_level_chooser_has_experience_label_es);
                case "fr":
                    return resources.getString(R.string.base_level_chooser_has_experience_label_fr);
                default:
                    return resources.getString(R.string.base_level_chooser_has_experience_label);
            }
        });
    }

    /**
     * Language comes from the argument. A code of de returns new_level_chooser_title_de, and
     * anything unlisted returns the base title.
     */
    public String getNewLevelChooserTitle(Context context, final String languageCode) {
        return provideWithSafeContextWithoutUser(context, resources -> {
            switch (languageCode) {
                case "de":
                    return resources.getString(R.string.new_level_chooser_title_de);
                case "es":
                    return resources.getString(R.string.new_level_chooser_title_es);
                case "fr":
                    return resources.getString(R.string.new_level_chooser_title_fr);
                default:
                    return resources.getString(R.string.new_level_chooser_title);
            }
        });
    }

    /**
     * This is the pattern most getters below repeat. The lambda reads the signed-in user's learned
     * code, returns the de, es or fr string for those codes, and otherwise returns the base
     * string. With no user the helper short-circuits to an empty string.
     */
    public String getNewLevelRecommendationSubTitle(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.new_level_recommendation_subTitle_de);
                case "es":
                    return resources.getString(R.string.new_level_recommendation_subTitle_es);
                case "fr":
                    return resources.getString(R.string.new_level_recommendation_subTitle_fr);
                default:
                    return resources.getString(R.string.new_level_recommendation_subTitle);
            }
        });
    }

    /**
     * Learned code fr returns the _fr text; en, or any other code outside de, es and fr, returns
     * the base text. With no signed-in user it returns an empty string.
     */
    public String getPlacementTestCompletedOnLevelChooserText(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.placement_test_completed_on_level_chooser_text_de);
                case "es":
                    return resources.getString(R.string.placement_test_completed_on_level_chooser_text_es);
                case "fr":
                    return resources.getString(R.string.placement_test_completed_on_level_chooser_text_fr);
                default:
                    return resources.getString(R.string.placement_test_completed_on_level_chooser_text);
            }
        });
    }

    /**
     * Array version of the learned-language pattern. All four variants exist here, unlike the
     * intro texts, and an empty array comes back when nobody is signed in.
     */
    public String[] getShopScreenProFunctionsText(Context context) {
        return provideWithSafeContextForStringArray(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getStringArray(R.array.shop_screen_pro_functions_text_de);
                case "es":
                    return resources.getStringArray(R.array.shop_screen_pro_functions_text_es);
                case "fr":
                    return resources.getStringArray(R.array.shop_screen_pro_functions_text_fr);
                default:
                    return resources.getStringArray(R.array.shop_screen_pro_functions_text);
            }
        });
    }

    /**
     * Chooses by the user's learned language. For example, de gives
     * purchase_cancel_popup_after_trial_text_de. The base text covers every unlisted code, and the
     * result is empty without a user.
     */
    public String getPurchaseCancelPopupAfterTrialText(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.purchase_cancel_popup_after_trial_text_de);
                case "es":
                    return resources.getString(R.string.purchase_cancel_popup_after_trial_text_es);
                case "fr":
                    return resources.getString(R.string.purchase_cancel_popup_after_trial_text_fr);
                default:
                    return resources.getString(R.string.purchase_cancel_popup_after_trial_text);
            }
        });
    }

    /**
     * Resource names here use find_out_more rather than the method's FindMore wording. The de, es
     * and fr choice follows the user's learned code, and the result is an empty string without a
     * user.
     */
    public String getFindMoreAboutProScreenTitleNotTrial(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.find_out_more_about_pro_screen_title_not_trial_de);
                case "es":
                    return resources.getString(R.string.find_out_more_about_pro_screen_title_not_trial_es);
                case "fr":
                    return resources.getString(R.string.find_out_more_about_pro_screen_title_not_trial_fr);
                default:
                    return resources.getString(R.string.find_out_more_about_pro_screen_title_not_trial);
            }
        });
    }

    /**
     * Reads the language from the app locale, lower-cased before the switch, instead of from the
     * user. It therefore works without a login. A locale value of DE becomes de and selects the
     * German message, while anything outside de, es and fr gets the base message.
     */
    public String getOnboardingNotificationMessage(Context context) {
        return provideWithSafeContextWithoutUser(context, resources -> {
                String languageCode = app.getAppLocale().toLowerCase();
                switch (languageCode) {
                    case "de":
                        return resources.getString(R.string.on_boarding_notification_message_de);
                    case "es":
                        return resources.getString(R.string.on_boarding_notification_message_es);
                    case "fr":
                        return resources.getString(R.string.on_boarding_notification_message_fr);
                    default:
                        return resources.getString(R.string.on_boarding_notification_message);
                }
            });

    }
    /**
     * Same four-way array choice as getShopScreenProFunctionsText, but over the on_boarding_
     * arrays. It still needs a signed-in user despite the onboarding naming, and returns an empty
     * array otherwise.
     */
    public String[] getOnboardingShopScreenProFunctionsText(Context context) {
        return provideWithSafeContextForStringArray(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getStringArray(R.array.on_boarding_shop_screen_pro_functions_text_de);
                case "es":
                    return resources.getStringArray(R.array.on_boarding_shop_screen_pro_functions_text_es);
                case "fr":
                    return resources.getStringArray(R.array.on_boarding_shop_screen_pro_functions_text_fr);
                default:
                    return resources.getStringArray(R.array.on_boarding_shop_screen_pro_functions_text);
            }
        });
    }

    /**
     * Returns an array of title pieces for the learned language, with the base array for unlisted
     * codes. The caller gets an empty array when no user is signed in.
     */
    public String[] getShopScreenTitlePartials(Context context) {
        return provideWithSafeContextForStringArray(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getStringArray(R.array.shop_screen_title_partials_de);
                case "es":
                    return resources.getStringArray(R.array.shop_screen_title_partials_es);
                case "fr":
                    return resources.getStringArray(R.array.shop_screen_title_partials_fr);
                default:
                    return resources.getStringArray(R.array.shop_screen_title_partials);
            }
        });
    }

    /**
     * Learned code es gives default_ad_header_es, and an unlisted code such as it gives
     * default_ad_header. With no user the result is an empty string.
     */
    public String getDefaultAdHeader(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.default_ad_header_de);
                case "es":
                    return resources.getString(R.string.default_ad_header_es);
                case "fr":
                    return resources.getString(R.string.default_ad_header_fr);
                default:
                    return resources.getString(R.string.default_ad_header);
            }
        });
    }

    /**
     * p1 and p2 are passed in that order as format arguments to whichever variant is chosen.
     * Resources.getString(int, Object...) formats them into that string's placeholders. With no
     * user, neither argument is used and the result is empty.
     */
    public String getCertificationShareMessage(Context context, final String p1, final String p2) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.Certification_Share_Message_de, p1, p2);
                case "es":
                    return resources.getString(R.string.Certification_Share_Message_es, p1, p2);
                case "fr":
                    return resources.getString(R.string.Certification_Share_Message_fr, p1, p2);
                default:
                    return resources.getString(R.string.Certification_Share_Message, p1, p2);
            }
        });
    }

    /**
     * Same learned-language pattern for the flame info text: de, es and fr get their own string
     * and the base string covers the rest. The result is empty without a signed-in user.
     */
    public String getHudFlameInfo(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.Hud_Flame_info_de);
                case "es":
                    return resources.getString(R.string.Hud_Flame_info_es);
                case "fr":
                    return resources.getString(R.string.Hud_Flame_info_fr);
                default:
                    return resources.getString(R.string.Hud_Flame_info);
            }
        });
    }

    /**
     * p1 is the single format argument passed to each of the four variants. A learned code of fr,
     * for example, formats p1 into contact_share_message_fr.
     */
    public String getContactShareMessage(Context context, final String p1) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.contact_share_message_de, p1);
                case "es":
                    return resources.getString(R.string.contact_share_message_es, p1);
                case "fr":
                    return resources.getString(R.string.contact_share_message_fr, p1);
                default:
                    return resources.getString(R.string.contact_share_message, p1);
            }
        });
    }

    /**
     * Driven by the languageCode argument, so no user is needed. For example, es returns
     * new_goal_chooser_title_es and en returns the base title.
     */
    public String getNewGoalChooserTitle(Context context, final String languageCode) {
        return provideWithSafeContextWithoutUser(context, resources -> {
            switch (languageCode) {
                case "de":
                    return resources.getString(R.string.new_goal_chooser_title_de);
                case "es":
                    return resources.getString(R.string.new_goal_chooser_title_es);
                case "fr":
                    return resources.getString(R.string.new_goal_chooser_title_fr);
                default:
                    return resources.getString(R.string.new_goal_chooser_title);
            }
        });
    }

    /**
     * Parameter-driven like getNewGoalChooserTitle and also usable without a signed-in user. A
     * null languageCode would throw from the String switch.
     */
    public String getNewGoalChooserLanguageExam(Context context, final String languageCode) {
        return provideWithSafeContextWithoutUser(context, resources -> {
            switch (languageCode) {
                case "de":
                    return resources.getString(R.string.new_goal_chooser_language_exam_de);
                case "es":
                    return resources.getString(R.string.new_goal_chooser_language_exam_es);
                case "fr":
                    return resources.getString(R.string.new_goal_chooser_language_exam_fr);
                default:
                    return resources.getString(R.string.new_goal_chooser_language_exam);
            }
        });
    }

    /**
     * Uses the user's learned code to pick among the island_4_0 tutorial b strings, with the base
     * string for unlisted codes. The result is empty when no user is signed in.
     */
    public String getIslandTutorialTextB(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.island_4_0_tutorial_text_b_de);
                case "es":
                    return resources.getString(R.string.island_4_0_tutorial_text_b_es);
                case "fr":
                    return resources.getString(R.string.island_4_0_tutorial_text_b_fr);
                default:
                    return resources.getString(R.string.island_4_0_tutorial_text_b);
            }
        });
    }

    /**
     * Counterpart of getIslandTutorialTextB for the c strings, with the same rules: four variants,
     * the base string for unlisted codes, and empty without a user.
     */
    public String getIslandTutorialTextC(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.island_4_0_tutorial_text_c_de);
                case "es":
                    return resources.getString(R.string.island_4_0_tutorial_text_c_es);
                case "fr":
                    return resources.getString(R.string.island_4_0_tutorial_text_c_fr);
                default:
                    return resources.getString(R.string.island_4_0_tutorial_text_c);
            }
        });
    }

    /**
     * Learned code de gives level_up_sales_offer_custom_content_title_de, and en or any unlisted
     * code gives the base title. The result is empty without a user.
     */
    public String getLevelUpSalesOfferCustomContentTitle(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.level_up_sales_offer_custom_content_title_de);
                case "es":
                    return resources.getString(R.string.level_up_sales_offer_custom_content_title_es);
                case "fr":
                    return resources.getString(R.string.level_up_sales_offer_custom_content_title_fr);
                default:
                    return resources.getString(R.string.level_up_sales_offer_custom_content_title);
            }
        });
    }

    /**
     * Picks the Setting_GoalChooser_Title variant from the user's learned language. Unlike
     * getNewGoalChooserTitle, it does not accept a code parameter and needs a signed-in user.
     */
    public String getSettingGoalChooserTitle(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.Setting_GoalChooser_Title_de);
                case "es":
                    return resources.getString(R.string.Setting_GoalChooser_Title_es);
                case "fr":
                    return resources.getString(R.string.Setting_GoalChooser_Title_fr);
                default:
                    return resources.getString(R.string.Setting_GoalChooser_Title);
            }
        });
    }

    /**
     * Learned-language choice of the tooltip text, with the base text for unlisted codes and an
     * empty string when no user exists.
     */
    public String getMiniGrammarTooltipText(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.mini_grammar_tooltip_text_de);
                case "es":
                    return resources.getString(R.string.mini_grammar_tooltip_text_es);
                case "fr":
                    return resources.getString(R.string.mini_grammar_tooltip_text_fr);
                default:
                    return resources.getString(R.string.mini_grammar_tooltip_text);
            }
        });
    }

    /**
     * Same four-way choice on the user's learned code; fr, for example, returns
     * sr_permission_message_fr.
     */
    public String getSrPermissionMessage(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.sr_permission_message_de);
                case "es":
                    return resources.getString(R.string.sr_permission_message_es);
                case "fr":
                    return resources.getString(R.string.sr_permission_message_fr);
                default:
                    return resources.getString(R.string.sr_permission_message);
            }
        });
    }

    /**
     * Follows the same pattern as getSrPermissionMessage but over the sr_google_permission_message
     * strings. It returns an empty string without a signed-in user.
     */
    public String getSrGooglePermissionMessage(Context context) {

        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.sr_google_permission_message_de);
                case "es":
                    return resources.getString(R.string.sr_google_permission_message_es);
                case "fr":
                    return resources.getString(R.string.sr_google_permission_message_fr);
                default:
                    return resources.getString(R.string.sr_google_permission_message);
            }
        });
    }

    /**
     * Uses the signed-in user only as a gate: the lambda never reads the user. It switches first
     * on lessonLanguageCode and then on appLearnedLanguageCode, so both setters must have run
     * before this call.
     */
    public String getLanguageCollisionTooltipText(Context context) {
        return provideWithSafeContext(context, resources -> {

            // Outer key is the lesson language. A lesson code outside de, en, fr and es goes
            // straight to the base tooltip, and appLearnedLanguageCode is then never read.
            switch (lessonLanguageCode) {
                case "de":
                    // German lesson: learned code fr or es gives a pair-specific text. Anything
                    // else, including de and en, gives language_collision_tooltip_text_de. This
                    // inner switch also needs a non-null appLearnedLanguageCode.
                    switch (appLearnedLanguageCode) {
                        case "fr":
                            return resources.getString(R.string.language_collision_tooltip_text_de_fr);
                        case "es":
                            return resources.getString(R.string.language_collision_tooltip_text_de_es);
                        default:
                            return resources.getString(R.string.language_collision_tooltip_text_de);
                    }
                case "en":
                    // English lesson: fr and es have pair texts. The default returns the same base
                    // text as the outer default, so lesson en with learned de reads the same as an
                    // unlisted lesson code.
                    switch (appLearnedLanguageCode) {
                        case "fr":
                            return resources.getString(R.string.language_collision_tooltip_text_en_fr);
                        case "es":
                            return resources.getString(R.string.language_collision_tooltip_text_en_es);
                        default:
                            return resources.getString(R.string.language_collision_tooltip_text);
                    }
                case "fr":
                    // French lesson: the default is the fr_en text rather than the base text. For
                    // example, learned en, or even fr, with lesson fr returns
                    // language_collision_tooltip_text_fr_en.
                    switch (appLearnedLanguageCode) {
                        case "de":
                            return resources.getString(R.string.language_collision_tooltip_text_fr_de);
                        case "es":
                            return resources.getString(R.string.language_collision_tooltip_text_fr_es);
                        default:
                            return resources.getString(R.string.language_collision_tooltip_text_fr_en);
                    }
                case "es":
                    // Spanish lesson follows the French block: de and fr are listed explicitly,
                    // and any other learned code, such as en or es, yields the es_en text.
                    switch (appLearnedLanguageCode) {
                        case "de":
                            return resources.getString(R.string.language_collision_tooltip_text_es_de);
                        case "fr":
                            return resources.getString(R.string.language_collision_tooltip_text_es_fr);
                        default:
                            return resources.getString(R.string.language_collision_tooltip_text_es_en);
                    }
                // Only reached for lesson codes outside the four listed. It returns the same
                // string as the English lesson's default branch.
                default:
                    return resources.getString(R.string.language_collision_tooltip_text);
            }
        });

    }

    /**
     * Same SelectableLanguageRes mapping as getAppLanguageChooserInstruction, applied to the
     * googleFormsSurveyUrl strings. It needs no signed-in user.
     */
    public String getLanguageSurveyForSettings(Context context, final String languageCode) {
        return provideWithSafeContextWithoutUser(context, resources -> {
            SelectableLanguageRes selectableLanguageRes = SelectableLanguageRes.findByIdentifier(languageCode);
            switch (selectableLanguageRes) {
                case GERMAN:
                    return resources.getString(R.string.googleFormsSurveyUrl_de);
                case SPANISH:
                    return resources.getString(R.string.googleFormsSurveyUrl_es);
                case FRENCH:
                    return resources.getString(R.string.googleFormsSurveyUrl_fr);
                default:
                    return resources.getString(R.string.googleFormsSurveyUrl);
            }
        });
    }

    /**
     * The default branch returns the title named for en, so en and every other code outside de, es
     * and fr share it. The result is empty without a user.
     */
    public String getLearnedLanguageTitleForNotification(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.learned_language_changed_to_de_notification_title);
                case "es":
                    return resources.getString(R.string.learned_language_changed_to_es_notification_title);
                case "fr":
                    return resources.getString(R.string.learned_language_changed_to_fr_notification_title);
                default:
                    return resources.getString(R.string.learned_language_changed_to_en_notification_title);
            }
        });
    }

    public String getLearnedLanguageDescriptionForNotification(Context context) {
        // Every language gets the same string here, but it still goes through the user-checked
        // helper, so the result is empty when nobody is signed in.
        return provideWithSafeContext(context, resources -> resources.getString(R.string.learned_language_changed_notification_description));
    }

    /**
     * Returns a drawable name rather than a resolved resource, with ux_login_flag_en as the
     * fallback for unlisted codes. It skips the helpers, so a signed-in user must exist when it is
     * called.
     */
    public String getLearnedLanguageIconForNotification() {
        String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
        switch (learnedLanguageCode) {
            case "de":
                return "ux_login_flag_de";
            case "es":
                return "ux_login_flag_es";
            case "fr":
                return "ux_login_flag_fr";
            default:
                return "ux_login_flag_en";
        }
    }

    /**
     * Builds a resource name from name, then prefix, then a language suffix, and gets its id from
     * UiUtils.getStringResName, treating 0 as not found. Example: name intro, prefix _a and
     * learned code de try intro_a_de first and fall back to intro_a if that yields 0. Codes
     * outside de, es and fr skip the suffixed try. With no user the result is 0.
     */
    public int getStringResIdRespectingLearningLanguage(Context context, String name, String prefix) {
        return provideWithSafeContextForResId(context, resources -> {
            switch (app.getSignedInUser().getLearnedLanguageCode()) {
                case "de":
                    // Lookups here go through the context captured from the method's argument, not
                    // the Resources the helper passes into the lambda.
                    if (UiUtils.getStringResName(context, name + prefix + "_de") != 0) {
                        return UiUtils.getStringResName(context, name + prefix + "_de");
                    } else {
                        return UiUtils.getStringResName(context, name + prefix);
                    }
                case "es":
                    if (UiUtils.getStringResName(context, name + prefix + "_es") != 0) {
                        return UiUtils.getStringResName(context, name + prefix + "_es");
                    } else {
                        return UiUtils.getStringResName(context, name + prefix);
                    }
                case "fr":
                    if (UiUtils.getStringResName(context, name + prefix + "_fr") != 0) {
                        return UiUtils.getStringResName(context, name + prefix + "_fr");
                    } else {
                        return UiUtils.getStringResName(context, name + prefix);
                    }
                default:
                    return UiUtils.getStringResName(context, name + prefix);
            }
        });
    }

    /**
     * Builds names the same way as the method above, but the language comes from languageCode, no
     * user is needed, and the result is string text from context.getString rather than an id.
     * Example: languageCode fr with no resource named name+prefix+_fr returns the text of
     * name+prefix.
     */
    public String getStringResIdRespectingContentLanguage(Context context, String name, String prefix, final String languageCode) {
        return provideWithSafeContextWithoutUser(context, resources -> {
            switch (languageCode) {
                case "de":
                    if (UiUtils.getStringResName(context, name + prefix + "_de") != 0) {
                        return context.getString(UiUtils.getStringResName(context, name + prefix + "_de"));
                    } else {
                        return context.getString(UiUtils.getStringResName(context, name + prefix));
                    }
                case "es":
                    if (UiUtils.getStringResName(context, name + prefix + "_es") != 0) {
                        return context.getString(UiUtils.getStringResName(context, name + prefix + "_es"));
                    } else {
                        return context.getString(UiUtils.getStringResName(context, name + prefix));
                    }
                case "fr":
                    if (UiUtils.getStringResName(context, name + prefix + "_fr") != 0) {
                        return context.getString(UiUtils.getStringResName(context, name + prefix + "_fr"));
                    } else {
                        return context.getString(UiUtils.getStringResName(context, name + prefix));
                    }
                default:
                    // An unlisted code, such as en, never tries a suffixed name and resolves
                    // name+prefix directly.
                    return context.getString(UiUtils.getStringResName(context, name + prefix));
            }
        });
    }

    /**
     * Picks LearningReminder_reminder_title by learned language, with the base title for unlisted
     * codes. The result is empty without a signed-in user.
     */
    public String getLearningReminderTitle(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.LearningReminder_reminder_title_de);
                case "es":
                    return resources.getString(R.string.LearningReminder_reminder_title_es);
                case "fr":
                    return resources.getString(R.string.LearningReminder_reminder_title_fr);
                default:
                    return resources.getString(R.string.LearningReminder_reminder_title);
            }
        });
    }

    /**
     * Same four-way choice as getLearningReminderTitle but over the _popup strings, for example
     * LearningReminder_reminder_title_popup_es when the learned code is es.
     */
    public String getLearningReminderPopupTitle(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.LearningReminder_reminder_title_popup_de);
                case "es":
                    return resources.getString(R.string.LearningReminder_reminder_title_popup_es);
                case "fr":
                    return resources.getString(R.string.LearningReminder_reminder_title_popup_fr);
                default:
                    return resources.getString(R.string.LearningReminder_reminder_title_popup);
            }
        });
    }

    /**
     * The resources used are the expression_learner_intro_title strings, despite the InfoTitle
     * method name. The choice is by learned code, with the base string as the fallback.
     */
    public String getExpressionLearnerInfoTitle(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.expression_learner_intro_title_de);
                case "es":
                    return resources.getString(R.string.expression_learner_intro_title_es);
                case "fr":
                    return resources.getString(R.string.expression_learner_intro_title_fr);
                default:
                    return resources.getString(R.string.expression_learner_intro_title);
            }
        });
    }

    /**
     * Learned code de gives library_grammar_button_description_de, and unlisted codes give the
     * base string. The result is empty without a user.
     */
    public String getLibraryGrammarButtonDescription(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.library_grammar_button_description_de);
                case "es":
                    return resources.getString(R.string.library_grammar_button_description_es);
                case "fr":
                    return resources.getString(R.string.library_grammar_button_description_fr);
                default:
                    return resources.getString(R.string.library_grammar_button_description);
            }
        });
    }

    /**
     * Counterpart of the grammar button description for the teachbot button, with the same de, es,
     * fr and base choice and the same empty result without a user.
     */
    public String getLibraryTeachbotButtonDescription(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.library_teachbot_button_description_de);
                case "es":
                    return resources.getString(R.string.library_teachbot_button_description_es);
                case "fr":
                    return resources.getString(R.string.library_teachbot_button_description_fr);
                default:
                    return resources.getString(R.string.library_teachbot_button_description);
            }
        });
    }

    /**
     * The method name's Pronounciation and Excercise spellings differ from the
     * pronunciation_lesson_exercise_description resources it reads. The choice is by learned code,
     * with the base string for the rest.
     */
    public String getPronounciationLessonExcerciseDescription(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.pronunciation_lesson_exercise_description_de);
                case "es":
                    return resources.getString(R.string.pronunciation_lesson_exercise_description_es);
                case "fr":
                    return resources.getString(R.string.pronunciation_lesson_exercise_description_fr);
                default:
                    return resources.getString(R.string.pronunciation_lesson_exercise_description);
            }
        });
    }

    /**
     * Even though the text concerns login, this getter needs a signed-in user and returns an empty
     * string when there is none.
     */
    public String getSocialLoginDefaultLoginText(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.socialLogin_defaultLoginText_de);
                case "es":
                    return resources.getString(R.string.socialLogin_defaultLoginText_es);
                case "fr":
                    return resources.getString(R.string.socialLogin_defaultLoginText_fr);
                default:
                    return resources.getString(R.string.socialLogin_defaultLoginText);
            }
        });
    }

    /**
     * Chooses ChatMessage_Onboarding_1 by the user's learned language, with the base message for
     * codes outside de, es and fr.
     */
    public String getChatMessageOnboarding1Text(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.ChatMessage_Onboarding_1_de);
                case "es":
                    return resources.getString(R.string.ChatMessage_Onboarding_1_es);
                case "fr":
                    return resources.getString(R.string.ChatMessage_Onboarding_1_fr);
                default:
                    return resources.getString(R.string.ChatMessage_Onboarding_1);
            }
        });
    }

    /**
     * Same pattern for ChatMessage_Onboarding_5: learned code fr returns the _fr message, and with
     * no user the result is an empty string.
     */
    public String getChatMessageOnboarding5(Context context) {
        return provideWithSafeContext(context, resources -> {
            String learnedLanguageCode = app.getSignedInUser().getLearnedLanguageCode();
            switch (learnedLanguageCode) {
                case "de":
                    return resources.getString(R.string.ChatMessage_Onboarding_5_de);
                case "es":
                    return resources.getString(R.string.ChatMessage_Onboarding_5_es);
                case "fr":
                    return resources.getString(R.string.ChatMessage_Onboarding_5_fr);
                default:
                    return resources.getString(R.string.ChatMessage_Onboarding_5);
            }
        });
    }

    /**
     * Target type for the String lambdas. It receives the Resources the helper resolved and
     * returns the chosen text.
     */
    private interface Action {
        String executeAction(Resources resources);
    }

    /**
     * Target type for lambdas that return a resource id; provideWithSafeContextForResId runs it.
     */
    private interface ResIdAction {
        int executeAction(Resources resources);
    }

    /**
     * Target type for lambdas that return a string array; provideWithSafeContextForStringArray
     * runs it.
     */
    private interface StringArrayAction {
        String[] executeAction(Resources resources);
    }

    /**
     * Convenience overload: passing null resources makes the three-argument version use the
     * Resources resolved from context or from the application.
     */
    public String getPlacementTestDescriptionInstruction(Context context, String languageCode) {
        return getPlacementTestDescriptionInstruction(context, null, languageCode);
    }

    /**
     * A non-null resources argument takes priority over the Resources the helper resolves;
     * contextResources is used only when it is null. No signed-in user is needed, and the language
     * goes through the same SelectableLanguageRes mapping as the other parameter-driven getters.
     */
    public String getPlacementTestDescriptionInstruction(Context context, Resources resources, final String languageCode) {
        return provideWithSafeContextWithoutUser(context, contextResources -> {
            Resources resourceProvider = resources == null ? contextResources : resources;
            SelectableLanguageRes selectableLanguageRes = SelectableLanguageRes.findByIdentifier(languageCode);
            switch (selectableLanguageRes) {
                case GERMAN:
                    return resourceProvider.getString(R.string.placement_test_description_instruction_de);
                case SPANISH:
                    return resourceProvider.getString(R.string.placement_test_description_instruction_es);
                case FRENCH:
                    return resourceProvider.getString(R.string.placement_test_description_instruction_fr);
                default:
                    return resourceProvider.getString(R.string.placement_test_description_instruction);
            }
        });
    }
}
