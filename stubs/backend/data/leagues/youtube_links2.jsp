<plist version="1.0"><array><string>http://m.youtube.com/results?search_type=videos&amp;q=[QUERY_STRING]</string><string>&amp;uploaded=w</string></array></plist>
