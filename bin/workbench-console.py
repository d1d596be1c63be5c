#!/usr/bin/env python3
"""Runs commands in the OSGi console of a workbench started with `bin/start-workbench.sh <ws> -console 127.0.0.1:PORT`
and prints their output.

    bin/workbench-console.py PORT ['ss yplugin' 'diag com.epam.yplugin' ...]

Without commands it prints the state of the plug-in bundle (ss yplugin): INSTALLED (not resolved: see diag), RESOLVED,
STARTING (lazy, no class of it loaded yet) or ACTIVE (its Activator ran).
"""
import socket
import sys

IAC, SB, SE, WILL, DO = 255, 250, 240, 251, 253
ECHO, SUPPRESS_GO_AHEAD, TERMINAL_TYPE, WINDOW_SIZE = 1, 3, 24, 31


def read(sock):
    out = b""
    try:
        while not out.endswith(b"g! "):
            data = sock.recv(65536)
            if not data:
                break
            out += data
    except socket.timeout:
        pass
    return out


def main():
    port, commands = int(sys.argv[1]), sys.argv[2:] or ["ss yplugin"]
    sock = socket.create_connection(("127.0.0.1", port), timeout=10)
    # The console's telnet server waits for the terminal type before it starts the shell.
    sock.sendall(bytes([IAC, DO, ECHO, IAC, DO, SUPPRESS_GO_AHEAD, IAC, WILL, WINDOW_SIZE, IAC, WILL, TERMINAL_TYPE,
                        IAC, SB, WINDOW_SIZE, 0, 200, 0, 50, IAC, SE,
                        IAC, SB, TERMINAL_TYPE, 0]) + b"ansi" + bytes([IAC, SE]))
    read(sock)
    for command in commands:
        sock.sendall(command.encode() + b"\r\n")
        print(read(sock).decode("utf-8", "replace").replace("\r", "").rstrip("g! ").rstrip())
    # Just hang up: the console's own "disconnect" logs an InterruptedException; never send exit/close (they stop the IDE).
    sock.shutdown(socket.SHUT_RDWR)
    sock.close()


main()
