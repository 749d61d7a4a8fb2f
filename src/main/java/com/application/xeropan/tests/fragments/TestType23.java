/*
 * Runs a fill-the-gap test in which the user picks a word for the gap currently selected in a
 * WebView, and the page script grades the gaps. A click stores the picked word on the answer for
 * the current gap, sends it to the page through setTestTag and locks further clicks. The page
 * returns its verdicts through setEvaluatedAnswers, which hands them to setTestInUI. setTestInUI
 * marks each answer, updates the checker, the motivation controller and the correction view,
 * raises the checked and wrong-answer events and records the answers as the test result.
 */
package com.application.xeropan.tests.fragments;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.TestFragment;
import com.application.xeropan.core.event.CurrentTestCheckedEvent;
import com.application.xeropan.core.event.WrongAnswerSelected;
import com.application.xeropan.models.tests.FillTheGapAnswer;
import com.application.xeropan.tests.adapters.BaseFillTheGapRecyclerAdapter;
import com.application.xeropan.tests.adapters.TestType5RecyclerAdapter;
import com.application.xeropan.tests.view.TestType5ListItem;
import com.application.xeropan.utils.AnimationHelper;

import com.annimon.stream.Stream;

import java.util.NoSuchElementException;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment(R.layout.test_type_5_layout)
public class TestType23 extends BaseFillTheGapChoosingFragment
{
    /**
     * Script asset name handed out by getJsPath.
     */
    protected static final String TEST_TYPE_23_JS_PATH = "test23.js";

    @Override
    protected View audio()
    {
        return audio;
    }

    @Override
    protected BaseFillTheGapRecyclerAdapter getNewAdapter( String url )
    {
        return new TestType5RecyclerAdapter( getContext(), url );
    }

    @Override
    protected boolean isAllowClick(int position)
    {
        // The position is ignored; one flag gates every row, and selectItemView clears it.
        return allowClick;
    }

    @Override
    protected void onItemClicked(View view, int position)
    {
        try
        {
            // Finds the answer whose gap id equals the current gap number as a string;
            // findFirst().get() throws NoSuchElementException when none matches, which is caught
            // below so the tag is still sent.
            FillTheGapAnswer answer = ( FillTheGapAnswer ) Stream.of( test.getFillTheGapAnswers() ).filter( ( ans ) -> ans.getGapId().equals( String.valueOf( currentTagListId ) ) ).findFirst().get();
            answer.setAnswer( mAdapter.getItem( position ) );
        }
        catch ( NoSuchElementException e )
        {
            // no answer belongs to the current gap
        }
        // escape the tag so it stays inside the JS string literal
        String tag = String.valueOf( mAdapter.getItem( position ) ).replace( "\\", "\\\\" ).replace( "\"", "\\\"" );
        // Backslashes are doubled before quotes are escaped, otherwise the backslash added for
        // each quote would be doubled too; a"b\ becomes a\"b\\ and gap 2 gets setTestTag(2,
        // "a\"b\\").
        webView.loadUrl( "javascript:setTestTag("+currentTagListId+", \""+tag+"\")" );
        checker.disableCheck();
        selectItemView( ( TestType5ListItem ) view, position );
    }

    @Override
    protected void selectItemView(TestType5ListItem view, int position)
    {
        // Cleared here so isAllowClick rejects every later click.
        allowClick = false;
        view.makeSelected();
    }

    @Override
    protected void setTestResult( boolean result )
    {
        // The result argument is not used; the answers, with the correct flags set during
        // evaluation, are what gets recorded.
        addAdvancedTestResult( test.getId(), test.getFillTheGapAnswers() );
    }

    @Override
    protected boolean getScrollFadingEnabled() {
        return false;
    }

    @Override
    protected String getJsPath()
    {
        return TEST_TYPE_23_JS_PATH;
    }

    // The JS side reports one "true"/"false" per gap, separated by ';'; gap ids start at 1.
    private boolean evaluateAnswersByJsProvidedResults( String resultsString )
    {
        // Starts true and turns false at the first incorrect gap, but the loop keeps going so
        // every answer gets its flag.
        boolean evaluatedResult = true;
        // split drops trailing empty parts: "true;" gives one entry, while "" gives one empty
        // entry that marks gap 1 incorrect.
        String[] results = resultsString.split( ";" );
        // Only a string made of separators, such as ";", yields zero entries; it returns true with
        // nothing marked.
        if ( results.length > 0 )
        {
            for ( int i = 0; i < results.length; i++ )
            {
                final int gapId = i + 1;
                // Precondition: an answer must exist for every gap id from 1 to the entry count,
                // since get() throws NoSuchElementException otherwise and nothing here catches it.
                FillTheGapAnswer answer = ( FillTheGapAnswer ) Stream.of( test.getFillTheGapAnswers() ).filter( ( ans ) -> ans.getGapId().equals( String.valueOf( gapId ) ) ).findFirst().get();
                // Anything except the exact text "true" counts as incorrect; for "true;false;true"
                // gaps 1 and 3 are marked correct, gap 2 incorrect, and the method returns false.
                boolean correct = results[i].equals( "true" );
                if ( evaluatedResult && !correct )
                {
                    evaluatedResult = false;
                }
                answer.setCorrect( correct );
            }
        }
        return evaluatedResult;
    }

    @JavascriptInterface
    public void setEvaluatedAnswers( String providedAnswers )
    {
        // WebView calls interface methods on a background thread, so the work is forwarded to
        // setTestInUI, which is marked to run on the main thread.
        setTestInUI( providedAnswers );
    }

    @UiThread
    public void setTestInUI( String providedAnswers )
    {
        boolean result = evaluateAnswersByJsProvidedResults( providedAnswers );
        // Hides the choices and moves the checker to its next step once the grading is in.
        AnimationHelper.alphaFadeOutAnimation(recyclerView);
        checker.showNext();

        if ( testMotivationController != null )
        {
            testMotivationController.handleAnswer( testHelpContainer, this, result );
        }
        ServiceBus.triggerEvent( new CurrentTestCheckedEvent( test, result ) );

        if ( result )
        {
            setStatus( TestFragment.TestStatus.CORRECT );
            // The correction view is bound and shown only if not already bound, so a repeated
            // result does not bind it again.
            if ( !testCorrectionView.isBound() )
            {
                hideAudioIfShown();
                testCorrectionView.bindForFillTheGap( test, getCorrectAnswerTranslation(), true, getRightAnswerTitle(), null, test.isGoogleTranslated() );
                showCorrectAnswerView();
            }
        }
        else
        {
            ServiceBus.triggerEvent( new WrongAnswerSelected( test ) );
            setStatus( TestFragment.TestStatus.INCORRECT_NO_FIXED );
        }
        // Marks the test solved before recording the answers as its result.
        setSolved( true );
        setTestResult( result );
    }
}
