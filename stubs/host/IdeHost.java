/*
 * Example that does the IDE's part, since the IDE can't be had here: it starts the plug-in in an
 * OSGi framework with the Eclipse runtime, opens the Live Expressions view in a window as the
 * workbench would, and offers the debugger's controls over a debug session on the simulated
 * target. It is not part of the plug-in.
 */
package host;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.Manifest;

import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.core.internal.runtime.PlatformActivator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

import com.st.stm32cube.ide.mcu.debug.launch.livedata.SimulatedLiveDataService;
import com.st.stm32cube.ide.mcu.livewatch.Activator;
import com.st.stm32cube.ide.mcu.livewatch.LiveExpressionsView;

/** Starts the plug-in, opens its view and runs debug sessions on the simulated target. */
public class IdeHost {

	private static Framework framework;

	/** Answers the system bundle for the class path's classes, which no bundle loads. */
	public static class SystemBundleHelper implements FrameworkUtilHelper {
		@Override
		public Optional<Bundle> getBundle(Class<?> classFromBundle) {
			return Optional.ofNullable(framework);
		}
	}

	// equinox.common, equinox.preferences and core.runtime, which the IDE starts as bundles
	private List<BundleActivator> runtime;
	private Bundle plugin;
	private Shell shell;
	private LiveExpressionsView view;
	private SimulatedLiveDataService target;

	/** Starts the framework, the runtime and the plug-in, with its state in the workspace. */
	public void startPlugin(File workspace) throws Exception {
		String location = Activator.class.getProtectionDomain().getCodeSource().getLocation().toString();
		Manifest manifest;
		try (InputStream in = new URL(location.endsWith(".jar") ? "jar:" + location + "!/META-INF/MANIFEST.MF"
				: location + "META-INF/MANIFEST.MF").openStream()) {
			manifest = new Manifest(in);
		}
		Map<String, String> config = new HashMap<>();
		config.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString());
		config.put(Constants.FRAMEWORK_STORAGE, new File(workspace, ".metadata/.framework").getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_BOOTDELEGATION, "*");
		config.put("osgi.parentClassloader", "fwk");
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, manifest.getMainAttributes().getValue("Import-Package"));
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		runtime = List.of(new org.eclipse.core.internal.runtime.Activator(),
				new org.eclipse.core.internal.preferences.Activator(), new PlatformActivator());
		for (BundleActivator activator : runtime) {
			activator.start(context);
		}
		plugin = context.installBundle("reference:" + location);
		plugin.start();
	}

	/** Opens the view in a new window, as the workbench would. */
	public LiveExpressionsView openView(Display display) throws Exception {
		shell = new Shell(display);
		shell.setText("Live Expressions");
		shell.setLayout(new GridLayout(2, false));
		ToolBar debugBar = new ToolBar(shell, SWT.FLAT | SWT.RIGHT);
		button(debugBar, "Debug", () -> debug(true));
		button(debugBar, "Debug without live data", () -> debug(false));
		button(debugBar, "Resume", this::resume);
		button(debugBar, "Suspend", this::suspend);
		button(debugBar, "Terminate", this::terminate);
		ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
		toolBar.createControl(shell).setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		MenuManager menu = new MenuManager();
		shell.setMenuBar(menu.createMenuBar(shell));
		Composite part = new Composite(shell, SWT.NONE);
		part.setLayout(new FillLayout());
		part.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		IActionBars bars = proxy(IActionBars.class, Map.of("getToolBarManager", toolBar, "getMenuManager", menu));
		view = new LiveExpressionsView();
		// Site methods other than getActionBars and getShell answer null here, unlike the
		// workbench's view site, which answers them all.
		view.init(proxy(IViewSite.class, Map.of("getActionBars", bars, "getShell", shell)));
		view.createPartControl(part);
		toolBar.update(true);
		menu.updateAll(true);
		// the session ends while the view's controls are still there
		shell.addListener(SWT.Close, e -> terminate());
		shell.setSize(1000, 500);
		shell.open();
		return view;
	}

	private static void button(ToolBar bar, String text, Runnable action) {
		ToolItem item = new ToolItem(bar, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> action.run());
	}

	/** An object of the interface that answers the named methods, and null to the others. */
	private static <T> T proxy(Class<T> type, Map<String, Object> answers) {
		return type.cast(Proxy.newProxyInstance(IdeHost.class.getClassLoader(), new Class<?>[] { type },
				(self, method, args) -> switch (method.getName()) {
				case "hashCode" -> System.identityHashCode(self);
				case "equals" -> self == args[0];
				case "toString" -> type.getSimpleName();
				default -> answers.get(method.getName());
				}));
	}

	/** Starts a debug session, halted, with or without the live data service. */
	public void debug(boolean liveData) {
		terminate();
		target = new SimulatedLiveDataService();
		view.getContextManager().sessionStarted(
				liveData ? new DsfServicesTracker(target) : new DsfServicesTracker(), true);
	}

	public void resume() {
		if (target != null) {
			target.resume();
			view.getContextManager().resumed();
		}
	}

	public void suspend() {
		if (target != null) {
			target.suspend();
			view.getContextManager().suspended();
		}
	}

	/** Ends the debug session, if one runs. */
	public void terminate() {
		if (target != null) {
			target.terminate();
			target = null;
			view.getContextManager().sessionEnded();
		}
	}

	/** Ends the session, disposes the view and stops the plug-in and the framework. */
	public void close() throws Exception {
		terminate();
		view.dispose();
		if (!shell.isDisposed()) {
			// the view's last updates still find its tree
			while (shell.getDisplay().readAndDispatch()) {
				// run them
			}
			shell.dispose();
		}
		plugin.stop();
		BundleContext context = framework.getBundleContext();
		for (int i = runtime.size() - 1; i >= 0; i--) {
			runtime.get(i).stop(context);
		}
		framework.stop();
		framework.waitForStop(10000);
	}

	/** Starts the host; the workspace is the first argument, else target/workspace. */
	public static void main(String[] args) throws Exception {
		IdeHost host = new IdeHost();
		host.startPlugin(new File(args.length > 0 ? args[0] : "target/workspace"));
		Display display = Display.getDefault();
		Shell shell = host.openView(display).getViewSite().getShell();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		host.close();
		display.dispose();
	}
}
