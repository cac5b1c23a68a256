// The app's chart helper: draws Chart.js 1.x's Line, Bar or Pie on the page's canvas, sized to the
// page. The Java code calls it through javascript: URLs once the page has loaded.
function respChart(selection, data, options, type) {
	var canvas = selection.get(0);
	var width = $(window).width() - 16, height = $(window).height() - 16;
	canvas.width = width;
	canvas.height = height;
	if (type == 'pie') {
		// Each slice's name and value, and the days averaged, beside the pie.
		var legend = $('#legend').empty();
		$.each(data, function (i, slice) {
			var swatch = $('<span>').css({ background: slice.color, padding: '0 8px' });
			legend.append($('<p>').append(swatch, ' ' + slice.lable + ' ' + slice.value + '%'));
		});
		legend.append($('<p>').text('Average of ' + data[0].days + ' days'));
		canvas.width = canvas.height = Math.min(width - legend.outerWidth(true), height);
		return new Chart(canvas.getContext('2d')).Pie(data, options || {});
	}
	var chart = new Chart(canvas.getContext('2d'));
	return type == 'bar' ? chart.Bar(data, options || {}) : chart.Line(data, options || {});
}
