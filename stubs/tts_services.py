#!/usr/bin/env python3
"""Stand-in for the app's two XML-RPC services, the sign-in service and the synthesis service,
which cannot be reached from here. It serves both method names on one local port:

  tts_services_authentication.user(user, password)
      Checks the account against stubs/accounts.txt. Answers base64 of "id,lang,lang..." for an
      account with personal voices, base64 of the id alone for one without, base64 of "" when
      refused.
  tts_services_advanced.synthesis(text, language, pitch, speed, loudness, warping, model)
      Speaks the text with espeak-ng, encodes it as MP3 with lame and answers the MP3 as base64.

The app keeps its service URLs; point it here with the JVM settings http.proxyHost=127.0.0.1 and
http.proxyPort=<port>. Usage: python3 stubs/tts_services.py [port]   (0 picks a free port; the
port in use is printed on the first line).
"""
import base64
import os
import subprocess
import sys
from xmlrpc.server import SimpleXMLRPCRequestHandler, SimpleXMLRPCServer

ACCOUNTS = os.path.join(os.path.dirname(os.path.abspath(__file__)), "accounts.txt")
# espeak-ng voice for each language code of ViewsModel.synthesizationLanguages
VOICES = {"es": "es", "eu": "eu", "en": "en-gb", "zh": "cmn", "sk": "sk", "ca": "ca"}
VARIANTS = ["m1", "f1", "m3", "f2", "m5", "f4"]


def b64(text):
    return base64.b64encode(text.encode("utf-8")).decode("ascii")


def user(name, password):
    # Login sends Base64(password) as XML-RPC base64
    password = base64.b64decode(password.data).decode("utf-8")
    with open(ACCOUNTS, encoding="utf-8") as accounts:
        for line in accounts:
            fields = line.split()
            if not fields or fields[0].startswith("#"):
                continue
            if fields[0] == name and fields[1] == password:
                return b64(",".join([fields[2]] + fields[3].split(",")) if len(fields) > 3 else fields[2])
    return b64("")


def clamp(value, low, high):
    return int(max(low, min(high, value)))


def synthesis(text, language, pitch, speed, loudness, warping, model):
    # pitch and speed are multipliers (1.0 normal), loudness -1..1 (0 normal); warping has no
    # espeak-ng counterpart. A personal model picks another voice variant.
    voice = VOICES.get(language, "en-gb")
    if int(model) != 0:
        voice += "+" + VARIANTS[int(model) % len(VARIANTS)]
    wav = subprocess.run(["espeak-ng", "-v", voice, "-p", str(clamp(50 * pitch, 0, 99)),
                          "-s", str(clamp(175 * speed, 80, 450)), "-a", str(clamp(100 * (1 + loudness), 0, 200)),
                          "--stdout", text], check=True, capture_output=True).stdout
    mp3 = subprocess.run(["lame", "--quiet", "-", "-"], input=wav, check=True, capture_output=True).stdout
    return base64.b64encode(mp3).decode("ascii")


class Handler(SimpleXMLRPCRequestHandler):
    # Through a proxy setting the request line holds the absolute URL: take any path.
    rpc_paths = ()

    def log_message(self, format, *args):
        pass


def main():
    server = SimpleXMLRPCServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8080),
                                requestHandler=Handler, allow_none=True, logRequests=False)
    server.register_function(user, "tts_services_authentication.user")
    server.register_function(synthesis, "tts_services_advanced.synthesis")
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
