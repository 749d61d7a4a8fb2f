// Fill-the-gap test whose answers are chosen from the list under the text (TestType22, as TestType21).
// A tap on a gap asks the app for the list (Android.setTags); the app writes the chosen answer
// into the gap (setTestTag) and asks for the verdict (checkTest), answered by Android.setResult.
var EMPTY_GAP = "_____";

function gaps() {
    return document.getElementsByClassName("gap");
}

function gapById(gapId) {
    return document.getElementById("gap" + gapId);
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

function gapClicked() {
    var all = gaps();
    for (var i = 0; i < all.length; i++) {
        all[i].className = "gap";
    }
    this.className = "gap selected";
    Android.setTags(parseInt(this.getAttribute("data-gap")), this.getAttribute("data-options"), this.textContent);
}

// The answer goes into the gap; an answer moved from another gap leaves that one empty.
function setTestTag(gapId, answer, position, previousGapId) {
    if (previousGapId != -1 && previousGapId != gapId && gapById(previousGapId)) {
        gapById(previousGapId).textContent = EMPTY_GAP;
    }
    gapById(gapId).textContent = answer;
    Android.setFilledGaps(filledGaps());
}

function checkTest() {
    var all = gaps();
    var right = 0;
    for (var i = 0; i < all.length; i++) {
        var correct = all[i].textContent == all[i].getAttribute("data-answer");
        all[i].className = correct ? "gap right" : "gap wrong";
        if (correct) {
            right++;
        }
    }
    Android.setResult(right == all.length, right, all.length);
}

window.onload = function () {
    var all = gaps();
    for (var i = 0; i < all.length; i++) {
        all[i].onclick = gapClicked;
    }
    Android.setAllGaps(all.length);
};
