#!/usr/bin/env python3
"""Stand-in for the vendor server (host cdn.example), written from the app's callers only.

It is not the vendor's server. It answers the three things the app asks of that host:
  GET  /download/speedtest/TVAssistant.apk  a long body, paced at --rate bytes per second
                                            (the internet check and the speed test)
  POST /client/update/check?...&cver=X      the release it holds, when newer than X
  GET  /download/release/<file>             that release's file, with its Content-Length
Any other path gets 404. It listens on 127.0.0.1, port 80 unless --port says otherwise; the
JVM that runs the app maps cdn.example to 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts.
"""
import argparse
import json
import os
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

SPEEDTEST_PATH = "/download/speedtest/TVAssistant.apk"
CHECK_PATH = "/client/update/check"
RELEASE_PREFIX = "/download/release/"
SPEEDTEST_BYTES = 4 * 1024 * 1024
CHUNK = 256


def version_key(version):
    """'1.10.2' -> (1, 10, 2); parts that are not numbers count as 0."""
    key = []
    for part in version.strip().split("."):
        digits = "".join(ch for ch in part if ch.isdigit())
        key.append(int(digits) if digits else 0)
    return tuple(key)


def is_newer(release, current):
    a, b = version_key(release), version_key(current)
    width = max(len(a), len(b))
    return a + (0,) * (width - len(a)) > b + (0,) * (width - len(b))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    args = None

    def log_message(self, fmt, *values):
        pass

    def send_body(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def not_found(self):
        self.send_body(404, b"not found\n", "text/plain")

    def do_GET(self):
        path = urlparse(self.path).path
        if path == SPEEDTEST_PATH:
            self.speed_test()
        elif self.args.release_file and path == RELEASE_PREFIX + os.path.basename(self.args.release_file):
            with open(self.args.release_file, "rb") as f:
                self.send_body(200, f.read(), "application/vnd.android.package-archive")
        else:
            self.not_found()

    def do_POST(self):
        url = urlparse(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        if length:
            self.rfile.read(length)
        if url.path != CHECK_PATH:
            self.not_found()
            return
        current = parse_qs(url.query).get("cver", [""])[0]
        answer = {"ret": "0002"}
        if self.args.release_version and is_newer(self.args.release_version, current):
            answer = {"ret": "0001", "newClient": {
                "versionname": self.args.release_version,
                "apkbytes": os.path.getsize(self.args.release_file),
                "desc": self.args.release_desc,
                "download": "http://cdn.example" + RELEASE_PREFIX + os.path.basename(self.args.release_file),
                "force": self.args.release_force,
            }}
        self.send_body(200, json.dumps(answer).encode("utf-8"), "application/json")

    def speed_test(self):
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(SPEEDTEST_BYTES))
        self.end_headers()
        chunk = b"\x5a" * CHUNK
        pause = CHUNK / float(self.args.rate)
        sent = 0
        try:
            while sent < SPEEDTEST_BYTES:
                self.wfile.write(chunk)
                self.wfile.flush()
                sent += CHUNK
                time.sleep(pause)
        except (BrokenPipeError, ConnectionResetError):
            pass


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=80)
    parser.add_argument("--rate", type=int, default=5000, help="speed-test bytes per second")
    parser.add_argument("--release-version", default="", help="version name of the release held")
    parser.add_argument("--release-desc", default="")
    parser.add_argument("--release-force", type=int, default=0, help="1: a forced update")
    parser.add_argument("--release-file", default="", help="the release's APK")
    Handler.args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", Handler.args.port), Handler)
    server.daemon_threads = True
    print("vendor server stand-in on 127.0.0.1:%d" % Handler.args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
