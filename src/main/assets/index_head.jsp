<!DOCTYPE html>
<html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width, initial-scale=1"></head>
<body style="margin:0;text-align:center;background:#c62828;color:#fff"><h2>Lịch âm hôm nay</h2></body></html>
