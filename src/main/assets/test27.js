// Fill-the-gap test whose answers are typed (TestType27 and TestType28). A tap on a gap makes
// it the current one and loads its answer into the app's input (Android.loadAnswerToInput); the
// app writes the typed text into the gap (setTestTag), checks the answers itself and sends the
// verdict of each gap (setTagColorsAfterEvaluation); correctionTest shows the right answers.
var EMPTY_GAP = "_____";

function gaps() {
    return document.getElementsByClassName("gap");
}

function filledGaps() {
    var count = 0;
    var all = gaps();
    for (var i = 0; i < all.length; i++) {
        if (all[i].textContent != EMPTY_GAP) {
            count++;
        }
    }
    return count;
}

function selectGap(gap) {
    var all = gaps();
    for (var i = 0; i < all.length; i++) {
        all[i].className = "gap";
    }
    gap.className = "gap selected";
    Android.setCurrentTagListId(parseInt(gap.getAttribute("data-gap")));
}

function gapClicked() {
    selectGap(this);
    Android.loadAnswerToInput(this.getAttribute("data-gap"));
}

function setTestTag(gapId, tag) {
    document.getElementById("gap" + gapId).textContent = tag;
    Android.setFilledGaps(filledGaps());
}

function setTagColorsAfterEvaluation(results) {
    var verdicts = results.split(";");
    var all = gaps();
    for (var i = 0; i < all.length; i++) {
        all[i].className = verdicts[i] == "true" ? "gap right" : "gap wrong";
    }
    Android.setEvaluatedAnswers();
}

function correctionTest(answers) {
    var right = answers.split(";");
    var all = gaps();
    for (var i = 0; i < all.length; i++) {
        all[i].textContent = right[i];
        all[i].className = "gap right";
    }
}

window.onload = function () {
    var all = gaps();
    for (var i = 0; i < all.length; i++) {
        all[i].onclick = gapClicked;
    }
    Android.setAllGaps(all.length);
    if (all.length > 0) {
        selectGap(all[0]);
    }
};
