#!/usr/bin/env python3
# Stand-in for the world time web service (worldtimeapi.org) that jchr's hourly time check asks:
# answers GET /api/timezone/Etc/UTC with this machine's real time as JSON ("unixtime" in seconds).
# Usage: python3 stubs/worldtime/worldtime.py [port [offset]]   (port 8089 on 127.0.0.1 by default;
# offset: seconds added to the time it answers, 0 by default, e.g. 60 to make the time check mail its alert)
import json, sys, time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path.split("?")[0] != "/api/timezone/Etc/UTC":
            self.send_error(404)
            return
        now = time.time() + OFFSET
        body = json.dumps({"timezone": "Etc/UTC", "unixtime": int(now),
                           "utc_datetime": datetime.fromtimestamp(now, timezone.utc).isoformat()}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8089
OFFSET = float(sys.argv[2]) if len(sys.argv) > 2 else 0
print("world time stand-in on http://127.0.0.1:%d/api/timezone/Etc/UTC" % port, flush=True)
HTTPServer(("127.0.0.1", port), Handler).serve_forever()
