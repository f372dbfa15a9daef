// The palette page's side of the bridge to ColourPaletteFragment (object "jsInterface").
// The app calls updateForNewContent(groups) after each load, with the availability groups that
// the product offers, or null for every colour; the page answers with its width and reveals itself.
// A tap on an available chip picks its colour.

function updateForNewContent(groups) {
    var chips = document.querySelectorAll('.chip');
    for (var i = 0; i < chips.length; i++) {
        var available = groups === null || groups === undefined
                || groups.indexOf(chips[i].getAttribute('data-availability')) >= 0;
        chips[i].className = available ? 'chip' : 'chip unavailable';
    }
    if (window.jsInterface) {
        jsInterface.setContentWidth(document.body.scrollWidth);
        jsInterface.revealBrowser();
    }
}

document.addEventListener('click', function (event) {
    var chip = event.target;
    while (chip && !(chip.className && chip.className.split(' ')[0] === 'chip')) {
        chip = chip.parentNode;
    }
    if (chip && chip.className === 'chip' && window.jsInterface) {
        jsInterface.chooseColour(parseInt(chip.getAttribute('data-id'), 10));
    }
});
