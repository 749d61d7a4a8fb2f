// Fill-the-gap test where each gap has its own options (TestType26, as TestType23). A tap on a gap sends its
// options to the app (Android.setTags); the app writes the chosen one into the gap (setTestTag)
// and asks for the verdict (checkTest), answered gap by gap through Android.setEvaluatedAnswers.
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

function gapClicked() {
    var all = gaps();
    for (var i = 0; i < all.length; i++) {
        all[i].className = "gap";
    }
    this.className = "gap selected";
    Android.setTags(parseInt(this.getAttribute("data-gap")), this.getAttribute("data-options"), this.textContent);
}

function setTestTag(gapId, tag) {
    document.getElementById("gap" + gapId).textContent = tag;
    Android.setFilledGaps(filledGaps());
}

// One "true" or "false" a gap, in the order of the gaps (gap ids 1, 2, ...).
function checkTest() {
    var all = gaps();
    var results = [];
    for (var i = 0; i < all.length; i++) {
        var correct = all[i].textContent == all[i].getAttribute("data-answer");
        all[i].className = correct ? "gap right" : "gap wrong";
        results.push(correct ? "true" : "false");
    }
    Android.setEvaluatedAnswers(results.join(";"));
}

window.onload = function () {
    var all = gaps();
    for (var i = 0; i < all.length; i++) {
        all[i].onclick = gapClicked;
    }
    Android.setAllGaps(all.length);
};
