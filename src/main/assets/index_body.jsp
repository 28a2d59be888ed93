<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1">
<script>
function insertMolAds(html) { document.getElementById('mol-ads').innerHTML = html; }
window.onload = function () { if (window.Android) Android.insertMolAds(); };
</script></head>
<body style="text-align:center">
<div id="mol-ads"></div>
<p><button onclick="{{PREVIOUS_MONTH}}">Tháng trước</button> <button onclick="{{NEXT_MONTH}}">Tháng sau</button></p>
{{CONTENT}}
<p><button onclick="{{PREVIOUS_DAY}}">Ngày trước</button> <button onclick="{{NEXT_DAY}}">Ngày sau</button></p>
</body></html>
