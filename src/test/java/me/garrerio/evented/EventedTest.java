/*
 * Drives the plugin end to end through a child JVM. run starts the server in the rule's temporary
 * folder, writes the given console lines and a delayed closing "say end", then gathers standard
 * output until it ends. assertInOrder then checks that whole lines appear in the given order. A
 * new folder per test keeps config and entries from carrying over, except that one test calls run
 * twice on the same folder to reuse the written config.yml.
 */
package me.garrerio.evented;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.ProcessBuilder.Redirect;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Each test starts the stand-in server with the plugin in a folder of its own, as the README's start
 * command does, types lines at its console and reads what every sender received.
 */
public class EventedTest {
	/**
	 * Serves as the server's working directory, so plugins/Evented/config.yml is written here and
	 * is gone before the next test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * readLine in run blocks until the server exits, so a server that never prints the end line
	 * would hang the test without this limit.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	private String run(String... lines) throws IOException {
		// The child uses this JVM and class path, which hold the plugin, its plugin.yml and the
		// stubs; its standard error goes to the test's own, so stack traces never reach the
		// compared output.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "org.bukkit.Bukkit").directory(folder.getRoot())
						.redirectError(Redirect.INHERIT).start();
		Writer console = new OutputStreamWriter(server.getOutputStream(), UTF_8);
		for(String line : lines) {
			console.write(line + "\n");
		}
		// The console stays open five ticks after the last line; the server stops when it closes.
		console.write("wait 5 say end\n");
		console.flush();
		// The leading newline lets the first output line match the newline-wrapped search in
		// assertInOrder.
		StringBuilder out = new StringBuilder("\n");
		BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), UTF_8));
		for(String line; (line = in.readLine())!=null;) {
			out.append(line).append('\n');
			// Closing standard input ends the server's reader thread, which queues stop; the
			// server then exits, its output ends and this loop finishes.
			if(line.equals("[CONSOLE] end")) {
				console.close();
			}
		}
		return out.toString();
	}

	/**
	 * Each search starts one past the last match, so that match's trailing newline can begin the
	 * next one: in "\nA\nB\n", A is found at 0, the search for "\nB\n" starts at 1 and finds it at
	 * 2; a line expected twice needs two occurrences.
	 */
	private static void assertInOrder(String out, String... lines) {
		int from = 0;
		for(String line : lines) {
			from = out.indexOf("\n" + line + "\n", from);
			assertTrue("no \"" + line + "\" in order in:" + out, from>=0);
			from++;
		}
	}

	@Test
	public void loadWritesConfigThenRunsItsStartupCommandsAsConsole() throws IOException {
		run();
		Path config = folder.getRoot().toPath().resolve("plugins/Evented/config.yml");
		assertTrue(new String(Files.readAllBytes(config), UTF_8).contains("startup: []"));

		// The second run starts in the same folder, so getConfig reads this file over the plugin's
		// defaults.
		Files.write(config, "startup:\n- /say ready\n".getBytes(UTF_8));
		assertInOrder(run(), "[CONSOLE] ready", "[CONSOLE] end");
	}

	@Test
	public void asMakesAPlayerOrTheConsoleSayOrRun() throws IOException {
		String out = run("join alice", "op alice", "join bob", "chat alice /as bob say hi", "as bob run eventlist",
				"chat bob /eventlist", "as console say hello");
		// A bare "Successful!" is the console's copy, since a player's messages carry a "to name:"
		// prefix; bob is not op, so his /eventlist is refused.
		assertInOrder(out, "<bob> hi", "to alice: Successful!", "to bob: --------- Events ---------", "Successful!",
				"to bob: You do not have permission to acccess this command", "[CONSOLE] hello", "Successful!");
	}

	@Test
	public void whenEntriesFireOnTheirEventsWithPlaceholdersFilled() throws IOException {
		String out = run("when anyone joins say Hi %player%", "when bob leaves say Bye %player%",
				"when anyone runs_command say %player% ran %cmd%", "when anyone talks say %player% said %msg%",
				"join alice", "quit alice", "join bob", "chat bob /eventlist now", "chat bob hello", "quit bob");
		assertInOrder(out, "Added task to events with id #0", "Added task to events with id #3", "[CONSOLE] Hi alice",
				"[CONSOLE] Hi bob", "[CONSOLE] bob ran eventlist", "<bob> hello", "[CONSOLE] Bye bob",
				"[CONSOLE] bob said hello");
		// Only bob has a leaves entry, so alice quitting must print no farewell.
		assertFalse(out.contains("Bye alice"));
	}

	@Test
	public void aSayEntryOfAPlayerFiresNoTalks() throws IOException {
		String out = run("join alice", "op alice", "chat alice /when anyone talks say echo %msg%", "join bob",
				"chat bob hello");
		assertInOrder(out, "<alice> echo hello", "[CONSOLE] end");
		// The entry's own say goes out as alice's chat but must not fire the talks entry again.
		assertFalse(out.contains("echo echo"));
	}

	@Test
	public void anEntryOfAPlayerWhoLeftRunsUnderASilentSender() throws IOException {
		String out = run("join alice", "op alice", "chat alice /when anyone joins say hi %player%", "quit alice",
				"join bob");
		assertInOrder(out, "to alice: Added task to events with id #0", "[alice] hi bob");
	}

	@Test
	public void cancelRemovesAnEntryByHashIdOrId() throws IOException {
		String out = run("when anyone joins say a", "when anyone joins say b", "cancel #0", "cancel 1",
				"when anyone joins say c", "join bob");
		// Both cancel forms work, and once the list is empty the next entry gets #0 again.
		assertInOrder(out, "Added task to events with id #1", "Removed entry #0", "Removed entry #1",
				"Added task to events with id #0", "[CONSOLE] c");
		assertFalse(out.contains("[CONSOLE] a") || out.contains("[CONSOLE] b"));
	}

	@Test
	public void eventlistShowsEachEntry() throws IOException {
		String out = run("when anyone joins say Hello %player%", "when bob runs_command run /say %cmd%", "eventlist");
		assertInOrder(out, "--------- Events ---------", "#0: When anyone joins CONSOLE will say \"Hello %player%\"",
				"#1: When bob runs_command CONSOLE will run /say %cmd%", "---------- End -----------");
	}

	@Test
	public void ifRunsTheCommandAsTheCallerWhenTheValuesMatch() throws IOException {
		String out = run("join alice", "op alice", "chat alice /if a equals a say one", "if a equals A say two",
				"if a equalsIgnoreCase A say three");
		// equals is case-sensitive, so two never runs.
		assertInOrder(out, "[alice] one", "[CONSOLE] three");
		assertFalse(out.contains("two"));
	}

	@Test
	public void doRunsEachCommandAsTheCaller() throws IOException {
		assertInOrder(run("join alice", "op alice", "chat alice /do say one and say two"), "[alice] one", "[alice] two");
	}

	@Test
	public void waitRunsTheCommandAfterItsTicks() throws IOException {
		String out = run("join alice", "op alice", "chat alice /wait 4 say later", "wait 2 say sooner", "say now");
		// Each delay counts from when its line runs: now at once, sooner after 2 ticks, later
		// after 4, all before the end line's 5.
		assertInOrder(out, "[CONSOLE] now", "[CONSOLE] sooner", "[alice] later", "[CONSOLE] end");
	}

	@Test
	public void silentDiscardsTheOutput() throws IOException {
		String out = run("silent as console say shh");
		assertTrue(out.contains("\n[CONSOLE] shh\n"));
		assertFalse(out.contains("Successful!"));
	}

	@Test
	public void tabCompletesWhatIsTyped() throws IOException {
		String out = run("join bob", "tab console as ", "tab bob as bob s", "tab console when anyone r",
				"tab console when bob talks say %", "tab console if a E");
		// The trailing space in "as " makes an empty word, so every name is offered; bob's
		// completion is sent to bob.
		assertInOrder(out, "[bob, console]", "to bob: [say]", "[runs_command]", "[%player%, %msg%]",
				"[equals, equalsIgnoreCase]");
	}

	@Test
	public void guardsAnswerWithTheirMessages() throws IOException {
		String out = run("join bob", "chat bob /as console say hi", "as bob", "as nobody say hi",
				"as console shout hi", "when anyone sleeps say hi", "if a bogus a say hi", "cancel 7", "cancel x",
				"wait x say hi");
		assertInOrder(out, "to bob: You do not have permission to acccess this command",
				"/as <player|console> <say|run> <text>", "That player is invalid.", "That action is invalid.",
				"That event is invalid.", "Invalid mode.", "Entry does not exist", "That is not a valid number.",
				"That is not a valid number.");
	}
}
